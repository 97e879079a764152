/*
 * Starts a registered request through the registry: it looks up the key's request code, marks the
 * key launched, then dispatches the contract and input.
 */
package app.activityresult;

import activity.ResultRegistry;

import compat.ResultContract;

import util.CallbackBase;

public final class ActivityResultLauncher extends CallbackBase {
    public final ResultContract contract;
    public final String key;
    public final ResultRegistry registry;

    public ActivityResultLauncher(ResultRegistry registry, String key, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public final void launch(Cloneable input) {
        String key = this.key;
        Integer requestCode = this.registry.keyToRequestCode.get(key);
        // A key with no request code cannot be launched, and the check runs before any registry
        // state changes.
        if (requestCode == null) {
            throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + this.contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        // The key is marked launched before dispatch and removed again if dispatch throws, so a
        // failed launch leaves no stale entry.
        this.registry.launchedKeys.add(key);
        try {
            this.registry.dispatch(requestCode, this.contract, input);
        } catch (Exception e) {
            this.registry.launchedKeys.remove(key);
            throw e;
        }
    }
}
