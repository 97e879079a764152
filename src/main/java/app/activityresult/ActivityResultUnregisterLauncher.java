/*
 * Handle that drops a result key's registration in the registry when unregister() is called. It
 * keeps only the registry and the key.
 */
package app.activityresult;

import activity.ResultRegistry;

import compat.ResultContract;

import util.CallbackBase;

public final class ActivityResultUnregisterLauncher extends CallbackBase {
    public final String key;
    public final ResultRegistry registry;

    public ActivityResultUnregisterLauncher(ResultRegistry registry, String key, ResultContract contract) {
        this.registry = registry;
        this.key = key;
    }

    public final void unregister() {
        this.registry.unregister(this.key);
    }
}
