/*
 * Reacts to a font load for one of two targets, chosen by kind. For a chip it sets the text again,
 * then requests layout and redraw. For a font load state it marks the text width dirty and, if its
 * delegate still yields a drawable, recomputes that drawable's size and redraws it. A failed load
 * affects only the font load state case.
 */
package app.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import text.FontCallbackTarget;
import text.FontLoadState;

import util.CallbackBase;

/**
 * kind 0 means target is a Chip. Any other value means target is a FontLoadState. A mismatch
 * fails in the cast.
 */
public final class ChipFontCallback extends CallbackBase {
    public final int kind;
    public final Object target;

    public ChipFontCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipDrawable chipDrawable = chip.chipDrawable;
                // Text comes from the drawable when it draws text and otherwise from the chip
                // itself. Either way it is set back on the chip before layout and redraw.
                chip.setText(chipDrawable.shouldDrawText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // A font resolved synchronously needs nothing more.
                if (!fontResolvedSynchronously) {
                    FontLoadState fontLoadState = (FontLoadState) this.target;
                    // The dirty flag is set even when the delegate yields nothing.
                    fontLoadState.textWidthDirty = true;
                    FontCallbackTarget callbackTarget = fontLoadState.delegate.get();
                    if (callbackTarget != null) {
                        ChipDrawable drawable = (ChipDrawable) callbackTarget;
                        drawable.onSizeChange();
                        drawable.invalidateSelf();
                    }
                }
                return;
        }
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        switch (this.kind) {
            case 0:
                // A failed load leaves the chip unchanged.
                break;
            default:
                FontLoadState fontLoadState = (FontLoadState) this.target;
                fontLoadState.textWidthDirty = true;
                FontCallbackTarget callbackTarget = fontLoadState.delegate.get();
                if (callbackTarget != null) {
                    ChipDrawable drawable = (ChipDrawable) callbackTarget;
                    drawable.onSizeChange();
                    drawable.invalidateSelf();
                }
                break;
        }
    }
}
