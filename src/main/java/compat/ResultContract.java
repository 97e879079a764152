/*
 * ResultRegistry.dispatch calls createIntent for any input except an IntentSenderRequest, and
 * parseResult receives the data first, then the result code.
 */
package compat;

import android.content.Context;
import android.content.Intent;

/**
 * An activity-result contract: the intent that a launch starts, and the result parsed from what
 * comes back.
 */
public abstract class ResultContract {
    public abstract Intent createIntent(Context context, Object input);

    public abstract Object parseResult(Intent data, int resultCode);
}
