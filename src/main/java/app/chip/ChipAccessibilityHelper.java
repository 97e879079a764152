package app.chip;

import accessibility.AccessibilityActionCompat;
import accessibility.AccessibilityNodeInfoCompat;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import widget.ExploreByTouchHelper;

/**
 * Virtual view 0 is the chip body and virtual view 1 is the close icon.
 */
public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override // widget.ExploreByTouchHelper
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        // View 0 is always listed. View 1 is listed only when the icon exists, is visible and has
        // a click listener, so no click is offered for an icon that cannot be clicked.
        arrayList.add(0);
        Rect rect = Chip.EMPTY_BOUNDS;
        Chip chip = this.chip;
        if (chip.hasCloseIcon()) {
            ChipDrawable chipDrawable = chip.chipDrawable;
            if (chipDrawable != null && chipDrawable.closeIconVisible && chip.onCloseIconClickListener != null) {
                arrayList.add(1);
            }
        }
    }

    @Override // widget.ExploreByTouchHelper
    public final void onPopulateNodeForVirtualView(int i, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        CharSequence closeIconContentDescription;
        AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.mInfo;
        String str = "";
        // Any id other than 1, including the body, gets an empty description and empty bounds.
        if (i != 1) {
            accessibilityNodeInfo.setContentDescription("");
            accessibilityNodeInfo.setBoundsInParent(Chip.EMPTY_BOUNDS);
            return;
        }
        Chip chip = this.chip;
        closeIconContentDescription = chip.getCloseIconContentDescription();
        // Without an explicit description, a string resource is formatted with the chip text and
        // trimmed. Empty text is passed as an empty string.
        if (closeIconContentDescription == null) {
            CharSequence text = chip.getText();
            Context context = chip.getContext();
            Object[] objArr = new Object[1];
            objArr[0] = TextUtils.isEmpty(text) ? str : text;
            closeIconContentDescription = context.getString(2131689582, objArr).trim();
        }
        accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
        Rect closeIconTouchBounds = Chip.getCloseIconTouchBounds(chip);
        accessibilityNodeInfo.setBoundsInParent(closeIconTouchBounds);
        accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_CLICK);
        // The icon node's enabled state follows the chip's.
        accessibilityNodeInfo.setEnabled(chip.isEnabled());
    }

    @Override // widget.ExploreByTouchHelper
    public final boolean onPerformActionForVirtualView(int i, int action, Bundle bundle) {
        // A click on the close icon runs its listener; one on the body clicks the chip.
        if (action != AccessibilityNodeInfo.ACTION_CLICK) {
            return false;
        }
        if (i != 1) {
            return this.chip.performClick();
        }
        this.chip.onCloseIconClickListener.onClick(this.chip);
        return true;
    }
}
