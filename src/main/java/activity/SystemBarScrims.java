/*
 * Holds constants only; a SystemBarStyle can take them as its light and dark scrims.
 */
package activity;

/**
 * The default navigation bar scrims, as ARGB colours.
 */
public final class SystemBarScrims {
    public static final int LIGHT_SCRIM = 0xe6ffffff;
    public static final int DARK_SCRIM = 0x801b1b1b;
}
