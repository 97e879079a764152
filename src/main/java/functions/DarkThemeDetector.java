/*
 * Masks uiMode to its night bits, so only NIGHT_YES counts as dark, while NIGHT_NO and
 * NIGHT_UNDEFINED both read as light.
 */
package functions;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Tells whether the resources' configuration is in night mode.
 */
public final class DarkThemeDetector {
    public final boolean isNightMode(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
