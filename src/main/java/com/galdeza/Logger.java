/*
 * Builds log tags: the base tag alone, or base and parts joined by slashes.
 */
package com.galdeza;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {
        public static String buildTag(String... parts) {
            return parts.length == 0 ? "Tauri" : "Tauri/" + TextUtils.join("/", parts);
        }
    }
}
