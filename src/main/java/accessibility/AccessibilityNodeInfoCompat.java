/*
 * Holds a platform node and writes into it directly: addAction takes the wrapped action's mAction
 * and adds it to that same node.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityNodeInfoCompat {
    public final AccessibilityNodeInfo mInfo;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.mInfo = info;
    }

    public final void addAction(AccessibilityActionCompat action) {
        this.mInfo.addAction(action.mAction);
    }
}
