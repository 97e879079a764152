/*
 * register gives a key a request code once and attaches a lifecycle observer, and dispatch starts
 * an activity or an intent sender under a code. dispatchResult maps the code back to its key and
 * either calls the bound callback or parks the result in savedState, and unregister drops the
 * key's state. All maps share the same string keys, and a key's request code outlives unregister
 * while its launch is still in flight.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import app.activityresult.ActivityResult;
import app.activityresult.ActivityResultBinding;
import app.activityresult.ActivityResultCallback;
import app.activityresult.ActivityResultLauncher;
import app.activityresult.ActivityResultLifecycleObserver;
import app.activityresult.IntentSenderRequest;

import compat.ResultContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys with their request codes, the launches in flight and the results that wait for a callback,
 * for one activity. The activity hands its results to dispatchResult from onActivityResult.
 */
public final class ResultRegistry {
    public final Activity activity;
    public final LinkedHashMap<String, Integer> keyToRequestCode = new LinkedHashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Map<String, ActivityResultBinding> keyToBinding = new LinkedHashMap<>();
    public final LinkedHashMap<String, Object> pendingResults = new LinkedHashMap<>();
    public final Bundle savedState = new Bundle();
    /**
     * Codes start at 1 and only grow: registering pick then fail gives them 1 and 2, and
     * registering pick again keeps 1.
     */
    private int nextRequestCode = 1;

    public ResultRegistry(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every call adds a new observer and returns a new launcher, even when the key already has a
     * code.
     */
    public final ActivityResultLauncher register(String key, LifecycleOwner owner, ResultContract contract, ActivityResultCallback callback) {
        if (!this.keyToRequestCode.containsKey(key)) {
            this.keyToRequestCode.put(key, this.nextRequestCode++);
        }
        owner.getLifecycle().addObserver(new ActivityResultLifecycleObserver(this, key, callback, contract));
        return new ActivityResultLauncher(this, key, contract);
    }

    public final void dispatch(int requestCode, ResultContract contract, Object input) {
        if (input instanceof IntentSenderRequest) {
            IntentSenderRequest request = (IntentSenderRequest) input;
            try {
                // An IntentSenderRequest skips the contract: its sender, fill-in intent and flags
                // go straight to the platform with no extra flags, and a SendIntentException comes
                // out unchecked as IllegalStateException.
                this.activity.startIntentSenderForResult(request.sender, requestCode, request.fillInIntent, request.flagsMask, request.flagsValues, 0);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        this.activity.startActivityForResult(contract.createIntent(this.activity, input), requestCode);
    }

    /**
     * Returns false for a request code that no key holds.
     */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        // This is a linear search. register hands out distinct codes, so at most one key matches.
        for (Map.Entry<String, Integer> entry : this.keyToRequestCode.entrySet()) {
            if (entry.getValue() != requestCode) {
                continue;
            }
            String key = entry.getKey();
            ActivityResultBinding binding = this.keyToBinding.get(key);
            // The && runs remove first, so the key leaves launchedKeys even when it has no binding
            // and its result is saved instead, as happens after ON_STOP.
            if (this.launchedKeys.remove(key) && binding != null) {
                binding.callback.onActivityResult(binding.contract.parseResult(data, resultCode));
            } else {
                // Held for the lifecycle observer, which delivers it at ON_START.
                this.savedState.putParcelable(key, new ActivityResult(data, resultCode));
            }
            // Returns true once the code is known, whether the result was delivered or saved.
            return true;
        }
        return false;
    }

    public final void unregister(String key) {
        // While a launch is in flight the code stays, so a late result is still matched to the
        // key.
        if (!this.launchedKeys.contains(key)) {
            this.keyToRequestCode.remove(key);
        }
        this.keyToBinding.remove(key);
        this.pendingResults.remove(key);
        this.savedState.remove(key);
    }
}
