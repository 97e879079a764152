/*
 * textWidthDirty starts true so the first ChipDrawable.onSizeChange measures the text, and the
 * target is held only weakly.
 */
package text;

import java.lang.ref.WeakReference;

public final class FontLoadState {
    public boolean textWidthDirty = true;
    public final WeakReference<FontCallbackTarget> delegate;

    public FontLoadState(FontCallbackTarget target) {
        this.delegate = new WeakReference<>(target);
    }
}
