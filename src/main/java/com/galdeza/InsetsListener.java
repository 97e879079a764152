package com.galdeza;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * The decor view's insets listener: hands the system bar and display cutout insets to the pages as
 * CSS pixels, then lets the view apply them as it would without a listener.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(int switching_field, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Insets insets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view)
                .getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        float density = this.activity.getResources().getDisplayMetrics().density;
        MainActivity.applySafeAreaInsets$evaluateJs(view, String.valueOf(insets.top / density), String.valueOf(insets.bottom / density),
                String.valueOf(insets.left / density), String.valueOf(insets.right / density));
        return view.onApplyWindowInsets(windowInsets);
    }
}
