/*
 * Both steps do nothing here; each API subclass builds on its parent and overrides setUp,
 * adjustWindow or both.
 */
package activity;

import android.view.View;
import android.view.Window;

import edge.EdgeToEdgeImpl;

/**
 * Below API 26 the window is left as it is.
 */
public class EdgeToEdgeBase implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
    }

    @Override
    public void adjustWindow(Window window) {
    }
}
