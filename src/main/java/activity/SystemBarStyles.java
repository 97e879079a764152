/*
 * Holds one shared DarkThemeDetector instance, which bar styles can use as a default.
 */
package activity;

import functions.DarkThemeDetector;

public final class SystemBarStyles {
    public static final DarkThemeDetector DEFAULT_DETECTOR = new DarkThemeDetector();
}
