package app.activityresult;

import activity.ResultRegistry;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import bundles.BundleHelper;

import compat.ResultContract;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds a callback to a registry key while its owner is started, and releases the key on destroy.
 */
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
        Lifecycle.Event event2 = Lifecycle.Event.ON_START;
        ResultRegistry activityResultRegistry = this.registry;
        String str = this.key;
        if (event2 == event) {
            ActivityResultBinding activityResultBinding = new ActivityResultBinding(this.contract, this.callback);
            Map keyToBinding = activityResultRegistry.keyToBinding;
            // The binding is stored first, so the key is live before any held result is delivered.
            keyToBinding.put(str, activityResultBinding);
            LinkedHashMap linkedHashMap = activityResultRegistry.pendingResults;
            // A pending result goes to the callback as stored, without parseResult.
            if (linkedHashMap.containsKey(str)) {
                Object obj = linkedHashMap.get(str);
                linkedHashMap.remove(str);
                activityResultBinding.callback.onActivityResult(obj);
            }
            Bundle bundle = activityResultRegistry.savedState;
            ActivityResult activityResult = (ActivityResult) BundleHelper.getParcelable(str, bundle);
            if (activityResult != null) {
                // The saved result is removed before the callback runs, so it is delivered only
                // once. It is parsed through the contract first.
                bundle.remove(str);
                activityResultBinding.callback.onActivityResult(activityResultBinding.contract.parseResult(activityResult.data, activityResult.resultCode));
                return;
            }
            return;
        }
        if (Lifecycle.Event.ON_STOP == event) {
            Map keyToBinding2 = activityResultRegistry.keyToBinding;
            // Stopping only drops the binding. The key stays registered until ON_DESTROY.
            keyToBinding2.remove(str);
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            activityResultRegistry.unregister(str);
        }
    }
}
