/*
 * Pairs a result contract with the callback that gets its results, stored per key in the registry
 * while started.
 */
package app.activityresult;

import compat.ResultContract;

public final class ActivityResultBinding {
    public final ActivityResultCallback callback;
    public final ResultContract contract;

    public ActivityResultBinding(ResultContract contract, ActivityResultCallback callback) {
        this.callback = callback;
        this.contract = contract;
    }
}
