/*
 * The width comes from onSizeChange, which measures the text again only when FontLoadState marks
 * it dirty, then adds padding and, if shown, the close icon. Drawing and the close-icon rectangle
 * use the bounds the host sets. The checked colour is read from the state set in each draw, and
 * every state change redraws. One paint does all the drawing and switches from fill colour to dark
 * ink in each draw, so text and close icon share a colour, and alpha and colour filter reach
 * everything.
 */
package app.chip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import text.FontCallbackTarget;
import text.FontLoadState;

/**
 * The chip's background: a rounded shape, grey unchecked and blue checked, with its text when
 * shouldDrawText and the close icon as a plain dark circle at its end when closeIconVisible.
 */
public final class ChipDrawable extends Drawable implements FontCallbackTarget {
    private static final int PADDING = 12;
    private static final int HEIGHT = 32;
    private static final int CLOSE_ICON_SIZE = 18;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final FontLoadState fontLoadState = new FontLoadState(this);
    public final ChipFontCallback fontCallback = new ChipFontCallback(1, this.fontLoadState);
    public CharSequence text = "";
    public boolean shouldDrawText;
    public boolean closeIconVisible;
    private float textWidth;
    /**
     * Holds only the padding until onSizeChange runs, so an empty chip reports 24.
     */
    private int width = PADDING * 2;

    /**
     * Measures the text again when its width is dirty, recomputes the size and redraws.
     */
    public final void onSizeChange() {
        if (this.fontLoadState.textWidthDirty) {
            this.textWidth = this.paint.measureText(this.text, 0, this.text.length());
            this.fontLoadState.textWidthDirty = false;
        }
        // With text measuring 40.4 and the icon shown, the width is 24 + 40 + 30 = 94; with the
        // icon hidden it is 64.
        this.width = PADDING * 2 + Math.round(this.textWidth) + (this.closeIconVisible ? CLOSE_ICON_SIZE + PADDING : 0);
        invalidateSelf();
    }

    /**
     * Empty while the close icon is hidden.
     */
    public final Rect getCloseIconBounds() {
        Rect bounds = getBounds();
        if (!this.closeIconVisible) {
            return new Rect();
        }
        // On bounds 0,0,94,32 the top is 16 - 9 = 7, which gives the rectangle 64,7,82,25 at the
        // right end inside the padding.
        int top = bounds.centerY() - CLOSE_ICON_SIZE / 2;
        return new Rect(bounds.right - PADDING - CLOSE_ICON_SIZE, top, bounds.right - PADDING, top + CLOSE_ICON_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Uses half the height, so both ends are full semicircles.
        float radius = bounds.height() / 2f;
        boolean checked = false;
        for (int state : getState()) {
            checked |= state == android.R.attr.state_checked;
        }
        this.paint.setColor(checked ? 0xff90caf9 : 0xffe0e0e0);
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, radius, this.paint);
        this.paint.setColor(0xde000000);
        if (this.shouldDrawText) {
            // Ascent is negative, so this centres the text box: with ascent -11 and descent 3, the
            // baseline sits at centre + 4.
            float baseline = bounds.exactCenterY() - (this.paint.ascent() + this.paint.descent()) / 2;
            canvas.drawText(this.text, 0, this.text.length(), bounds.left + PADDING, baseline, this.paint);
        }
        if (this.closeIconVisible) {
            Rect icon = getCloseIconBounds();
            canvas.drawCircle(icon.exactCenterX(), icon.exactCenterY(), CLOSE_ICON_SIZE / 2f, this.paint);
        }
    }

    @Override
    public boolean isStateful() {
        // Returns true so the host passes its drawable state, such as checked, on to this
        // drawable.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        // Returning true tells the caller the look may have changed.
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return HEIGHT;
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), getBounds().height() / 2f);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports translucent, as the corners outside the rounded shape stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
