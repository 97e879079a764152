/*
 * setUp colours the bars and sets icon contrast from the styles, and adjustWindow makes
 * window-level settings such as the cutout layout.
 */
package edge;

import activity.SystemBarStyle;

import android.view.View;
import android.view.Window;

public interface EdgeToEdgeImpl {
    void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark);

    void adjustWindow(Window window);
}
