package app.activityresult;

import activity.ResultRegistry;

import java.util.LinkedHashMap;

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

    public final void launch(Cloneable obj) {
        ResultRegistry activityResultRegistry = this.registry;
        LinkedHashMap keyToRequestCode = activityResultRegistry.keyToRequestCode;
        String str = this.key;
        Object obj2 = keyToRequestCode.get(str);
        ResultContract resultContract = this.contract;
        // A key with no request code in the registry cannot be launched.
        if (obj2 == null) {
            throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + resultContract + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        int intValue = ((Number) obj2).intValue();
        // The key is marked launched before dispatch. If dispatch throws, the mark is removed and
        // the exception is rethrown, so a failed launch leaves no trace.
        activityResultRegistry.launchedKeys.add(str);
        try {
            activityResultRegistry.dispatch(intValue, resultContract, obj);
        } catch (Exception e) {
            activityResultRegistry.launchedKeys.remove(str);
            throw e;
        }
    }
}
