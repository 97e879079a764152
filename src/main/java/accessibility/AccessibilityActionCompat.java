/*
 * Wraps a platform accessibility action for AccessibilityNodeInfoCompat.addAction, which unwraps
 * mAction again; ACTION_CLICK is one shared wrapper of the platform click action.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat ACTION_CLICK = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
    public final AccessibilityNodeInfo.AccessibilityAction mAction;

    public AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction action) {
        this.mAction = action;
    }
}
