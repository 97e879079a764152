/*
 * Gives subclasses empty font callbacks to override, plus a static helper that sets whether a
 * window's content fits inside the system bars, using the platform call from API 30 and layout
 * flags before it.
 */
package util;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Base of the launchers and font callbacks; the font callbacks do nothing unless overridden.
 */
public abstract class CallbackBase {
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
    }

    public void onFontRetrievalFailed(int reason) {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only the three layout bits change: clearing them keeps content inside the system bars,
        // setting them lets it draw behind them, and other visibility bits are kept.
        decorView.setSystemUiVisibility(fits ? flags & ~LAYOUT_FLAGS : flags | LAYOUT_FLAGS);
    }
}
