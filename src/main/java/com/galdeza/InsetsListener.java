/*
 * Reads insets in a way that depends on the API level and converts each side from pixels by the
 * display density. It then passes all four sides as strings to MainActivity.applySafeAreaInsets
 * along with the view.
 */
package com.galdeza;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * The decor view's insets listener: hands the system bar and display cutout insets to the pages as
 * CSS pixels, then lets the view apply them as it would without a listener.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int top, bottom, left, right;
        if (Build.VERSION.SDK_INT >= 30) {
            // Asks for system bars and display cutout together in one Insets.
            Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            top = insets.top;
            bottom = insets.bottom;
            left = insets.left;
            right = insets.right;
        } else {
            // Below API 30 the older system window insets are read instead, with no separate
            // cutout request.
            top = windowInsets.getSystemWindowInsetTop();
            bottom = windowInsets.getSystemWindowInsetBottom();
            left = windowInsets.getSystemWindowInsetLeft();
            right = windowInsets.getSystemWindowInsetRight();
        }
        float density = this.activity.getResources().getDisplayMetrics().density;
        // An int divided by a float gives a float: 63 px at density 2.625 becomes 24.0 and is
        // passed as "24.0".
        MainActivity.applySafeAreaInsets(view, String.valueOf(top / density), String.valueOf(bottom / density),
                String.valueOf(left / density), String.valueOf(right / density));
        return view.onApplyWindowInsets(windowInsets);
    }
}
