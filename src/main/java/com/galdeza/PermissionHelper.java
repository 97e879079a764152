package com.galdeza;

import android.content.Context;

import compat.ResultContract;

public final class PermissionHelper {
    /**
     * An empty array returns true. Checking stops at the first result other than 0, the platform's
     * PERMISSION_GRANTED.
     */
    public static boolean hasAllPermissions(Context context, String[] strArr) {
        for (String str : strArr) {
            if (ResultContract.checkSelfPermission(context, str) != 0) {
                return false;
            }
        }
        return true;
    }
}
