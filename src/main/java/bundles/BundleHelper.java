/*
 * Reads a Parcelable through the untyped getParcelable, with its deprecation warning suppressed.
 */
package bundles;

import android.os.Bundle;
import android.os.Parcelable;

public final class BundleHelper {
    @SuppressWarnings("deprecation")
    public static Parcelable getParcelable(String key, Bundle bundle) {
        return bundle.getParcelable(key);
    }
}
