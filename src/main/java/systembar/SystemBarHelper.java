/*
 * Turns off the system's contrast scrim behind the navigation bar.
 */
package systembar;

import android.view.Window;

public final class SystemBarHelper {
    /**
     * API 29 and later only.
     */
    public static void disableNavBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
