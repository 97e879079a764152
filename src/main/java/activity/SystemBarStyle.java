/*
 * Holds a bar's light and dark scrim colours plus a night-mode detector. getScrim chooses by the
 * isDark flag its caller passes, not by the detector.
 */
package activity;

import functions.DarkThemeDetector;

public final class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final DarkThemeDetector detector;

    public SystemBarStyle(int lightScrim, int darkScrim, DarkThemeDetector detector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detector = detector;
    }

    public final int getScrim(boolean isDark) {
        return isDark ? this.darkScrim : this.lightScrim;
    }
}
