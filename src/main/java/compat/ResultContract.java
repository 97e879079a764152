package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * An activity-result contract: the intent that a launch starts, and the result parsed from what
 * comes back.
 */
public abstract class ResultContract {
    public abstract Intent createIntent(Context context, Object input);

    public abstract Object parseResult(Intent data, int resultCode);

    /**
     * The platform's answer for this process: 0 when granted.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
