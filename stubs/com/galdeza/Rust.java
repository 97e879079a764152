// Stand-in for the Tauri runtime's native entry points; not part of this project.
package com.galdeza;

import android.util.Log;

public final class Rust {
    private Rust() {
    }

    // The runtime hands page messages to its core here; the stand-in logs them.
    public static void ipc(String webViewId, String url, String message) {
        Log.i(Logger.Companion.buildTag("ipc"), webViewId + " " + url + " " + message);
    }
}
