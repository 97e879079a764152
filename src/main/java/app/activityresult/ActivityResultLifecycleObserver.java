/*
 * Ties a result key's callback to a lifecycle owner. On start it installs a contract and callback
 * binding in the registry and delivers results that arrived while none was installed: first from
 * the in-memory pending map, then from the saved-state bundle. On stop it removes the binding, and
 * on destroy it unregisters the key.
 */
package app.activityresult;

import activity.ResultRegistry;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import bundles.BundleHelper;

import compat.ResultContract;

import java.util.LinkedHashMap;

public final class ActivityResultLifecycleObserver implements LifecycleEventObserver {
    public final ResultContract contract;
    public final ActivityResultCallback callback;
    public final String key;
    public final ResultRegistry registry;

    public ActivityResultLifecycleObserver(ResultRegistry registry, String key, ActivityResultCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        String key = this.key;
        if (Lifecycle.Event.ON_START == event) {
            ActivityResultBinding activityResultBinding = new ActivityResultBinding(this.contract, this.callback);
            this.registry.keyToBinding.put(key, activityResultBinding);
            LinkedHashMap<String, Object> pendingResults = this.registry.pendingResults;
            // A pending entry goes to the callback unchanged, unlike the saved-state entry below,
            // which is parsed through the contract. Removing it first means it is delivered once.
            if (pendingResults.containsKey(key)) {
                Object result = pendingResults.get(key);
                pendingResults.remove(key);
                activityResultBinding.callback.onActivityResult(result);
            }
            Bundle savedState = this.registry.savedState;
            // The saved-state entry holds a raw ActivityResult. It is removed before parsing, so a
            // later start does not deliver it again.
            ActivityResult activityResult = (ActivityResult) BundleHelper.getParcelable(key, savedState);
            if (activityResult != null) {
                savedState.remove(key);
                activityResultBinding.callback.onActivityResult(activityResultBinding.contract.parseResult(activityResult.data, activityResult.resultCode));
            }
            return;
        }
        if (Lifecycle.Event.ON_STOP == event) {
            this.registry.keyToBinding.remove(key);
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            this.registry.unregister(key);
        }
    }
}
