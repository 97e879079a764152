// Stand-in for the Tauri runtime's web view class; not part of this project.
package com.galdeza;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
    private final String id;

    public RustWebView(Context context, String id) {
        super(context);
        this.id = id;
    }

    public String getWebViewId() {
        return id;
    }
}
