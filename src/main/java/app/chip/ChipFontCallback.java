package app.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import text.FontCallbackTarget;
import text.FontLoadState;

import util.CallbackBase;

/**
 * switching_field 0 means target is a Chip. Any other value means target is a FontLoadState. A
 * mismatch fails in the cast.
 */
public final class ChipFontCallback extends CallbackBase {
    public final int switching_field;
    public final Object target;

    public ChipFontCallback(int switching_field, Object target) {
        super(0);
        this.switching_field = switching_field;
        this.target = target;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean z) {
        switch (this.switching_field) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipDrawable chipDrawable = chip.chipDrawable;
                // Text is set again so it is laid out with the new typeface.
                chip.setText(chipDrawable.shouldDrawText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // When the flag is true, nothing is done.
                if (!z) {
                    FontLoadState fontLoadState = (FontLoadState) this.target;
                    fontLoadState.textWidthDirty = true;
                    // The delegate may be empty. In that case only the dirty flag is set.
                    FontCallbackTarget callbackTarget = (FontCallbackTarget) fontLoadState.delegate.get();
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
    public final void onFontRetrievalFailed(int i) {
        switch (this.switching_field) {
            case 0:
                // The Chip variant ignores failures and keeps its current typeface.
                break;
            default:
                // On failure the width is also marked dirty and the size is recomputed.
                FontLoadState fontLoadState = (FontLoadState) this.target;
                fontLoadState.textWidthDirty = true;
                FontCallbackTarget callbackTarget = (FontCallbackTarget) fontLoadState.delegate.get();
                if (callbackTarget != null) {
                    ChipDrawable drawable = (ChipDrawable) callbackTarget;
                    drawable.onSizeChange();
                    drawable.invalidateSelf();
                }
                break;
        }
    }
}
