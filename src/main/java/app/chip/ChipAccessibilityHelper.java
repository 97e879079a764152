/*
 * Exposes a chip to accessibility services as up to two virtual views: id 0 for the chip body and
 * id 1 for the close icon. The close icon node gets a description, its touch bounds, a click
 * action and the chip's enabled state. Clicks on the icon run the close icon listener, and clicks
 * on the body click the chip.
 */
package app.chip;

import accessibility.AccessibilityActionCompat;
import accessibility.AccessibilityNodeInfoCompat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.galdeza.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import widget.ExploreByTouchHelper;

public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip) {
        super(chip);
        this.chip = chip;
    }

    @Override // widget.ExploreByTouchHelper
    public final void getVisibleVirtualViews(ArrayList<Integer> virtualViewIds) {
        // Id 0 is always listed. Id 1 is added only if the chip has a close icon, the drawable
        // shows it and a listener is set, so id 1 never appears without a listener to call.
        virtualViewIds.add(0);
        Chip chip = this.chip;
        if (chip.hasCloseIcon()) {
            ChipDrawable chipDrawable = chip.chipDrawable;
            if (chipDrawable != null && chipDrawable.closeIconVisible && chip.onCloseIconClickListener != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override // widget.ExploreByTouchHelper
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.mInfo;
        // Any id other than 1 gets an empty description and the chip's empty bounds.
        if (virtualViewId != 1) {
            accessibilityNodeInfo.setContentDescription("");
            accessibilityNodeInfo.setBoundsInParent(Chip.EMPTY_BOUNDS);
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        // With no explicit description, one is built from a string resource formatted with the
        // chip text, or with an empty string when the text is empty, then trimmed.
        if (closeIconContentDescription == null) {
            CharSequence text = chip.getText();
            Context context = chip.getContext();
            closeIconContentDescription = context.getString(R.string.chip_close_icon_content_description, TextUtils.isEmpty(text) ? "" : text).trim();
        }
        accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
        accessibilityNodeInfo.setBoundsInParent(Chip.getCloseIconTouchBounds(chip));
        accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_CLICK);
        accessibilityNodeInfo.setEnabled(chip.isEnabled());
    }

    @Override // widget.ExploreByTouchHelper
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // A click on the close icon runs its listener; one on the body clicks the chip.
        if (action != AccessibilityNodeInfo.ACTION_CLICK) {
            return false;
        }
        if (virtualViewId != 1) {
            return this.chip.performClick();
        }
        this.chip.onCloseIconClickListener.onClick(this.chip);
        return true;
    }
}
