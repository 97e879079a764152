/*
 * A fresh provider is made for each request. It builds the host's node through the host itself,
 * builds each virtual node from host details before the subclass fills it, and routes actions by
 * id.
 */
package widget;

import accessibility.AccessibilityNodeInfoCompat;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;

/**
 * An accessibility delegate that gives its host virtual child views: the host's node lists the
 * visible ones, and each one's node and actions come from the subclass.
 */
public abstract class ExploreByTouchHelper extends View.AccessibilityDelegate {
    public static final int HOST_ID = AccessibilityNodeProvider.HOST_VIEW_ID;
    public final View host;

    public ExploreByTouchHelper(View host) {
        this.host = host;
    }

    public abstract void getVisibleVirtualViews(ArrayList<Integer> virtualViewIds);

    public abstract void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat);

    public abstract boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments);

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        ArrayList<Integer> ids = new ArrayList<>();
        getVisibleVirtualViews(ids);
        for (int id : ids) {
            // Each id becomes a child of the host node, in the order the subclass listed it.
            info.addChild(view, id);
        }
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View view) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                if (virtualViewId == HOST_ID) {
                    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host);
                    // When this helper is the host's delegate, the host passes this call back to
                    // onInitializeAccessibilityNodeInfo above, which adds the virtual children.
                    host.onInitializeAccessibilityNodeInfo(info);
                    return info;
                }
                AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host, virtualViewId);
                info.setParent(host);
                // Parent, package and class are set before the subclass runs, so the subclass's
                // values win where it sets the same fields.
                info.setPackageName(host.getContext().getPackageName());
                info.setClassName(host.getClass().getName());
                // The wrapper shares info, so actions the subclass adds land in the node returned
                // below.
                onPopulateNodeForVirtualView(virtualViewId, new AccessibilityNodeInfoCompat(info));
                return info;
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                if (virtualViewId == HOST_ID) {
                    // Host actions keep the view's own handling, and the returned value says
                    // whether it was handled.
                    return host.performAccessibilityAction(action, arguments);
                }
                return onPerformActionForVirtualView(virtualViewId, action, arguments);
            }
        };
    }
}
