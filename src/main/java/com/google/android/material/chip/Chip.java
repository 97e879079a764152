/*
 * The constructor installs the drawable as background, along with its own checked listener,
 * outline provider and accessibility helper. Close-icon geometry comes from the drawable.
 */
package com.google.android.material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;

import app.chip.ChipAccessibilityHelper;
import app.chip.ChipCheckedChangeListener;
import app.chip.ChipDrawable;
import app.chip.ChipFontCallback;
import app.chip.ChipOutlineProvider;

/**
 * A checkable chip with a ChipDrawable background and a close icon, wired to app.chip's helpers.
 */
public class Chip extends CheckBox {
    public static final Rect EMPTY_BOUNDS = new Rect();
    public ChipDrawable chipDrawable;
    public View.OnClickListener onCloseIconClickListener;
    public OnCheckedChangeListener onCheckedChangeListenerInternal;
    public CharSequence closeIconContentDescription;
    public final ChipFontCallback fontCallback = new ChipFontCallback(0, this);

    public Chip(Context context) {
        super(context);
        this.chipDrawable = new ChipDrawable();
        setBackground(this.chipDrawable);
        // Calls super so the internal listener really gets installed, since the override below
        // would only store it.
        super.setOnCheckedChangeListener(new ChipCheckedChangeListener(this));
        setOutlineProvider(new ChipOutlineProvider(this));
        setAccessibilityDelegate(new ChipAccessibilityHelper(this));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Only stores the caller's listener; the CompoundButton keeps calling the internal one
        // from the constructor.
        this.onCheckedChangeListenerInternal = listener;
    }

    public boolean hasCloseIcon() {
        // Returns true whenever chipDrawable is set; closeIconVisible is not read here.
        return this.chipDrawable != null;
    }

    public CharSequence getCloseIconContentDescription() {
        return this.closeIconContentDescription;
    }

    /**
     * From the close icon's start to the chip's end, over the chip's whole height.
     */
    public static Rect getCloseIconTouchBounds(Chip chip) {
        Rect icon = chip.chipDrawable.getCloseIconBounds();
        // As the background, the drawable spans the view, so icon.left is in view coordinates: an
        // icon at 64 on a 94x32 chip gives (64, 0, 94, 32).
        return icon.isEmpty() ? new Rect() : new Rect(icon.left, 0, chip.getWidth(), chip.getHeight());
    }
}
