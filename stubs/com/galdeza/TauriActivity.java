// Stand-in for the Tauri runtime's activity, which the app's native core drives; not part of this project.
package com.galdeza;

import android.app.Activity;
import android.os.Bundle;

public abstract class TauriActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // What the runtime does at start: one web view, its client and the page's "ipc" bridge.
        RustWebView webView = new RustWebView(this, "main");
        RustWebViewClient client = new RustWebViewClient();
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
        setContentView(webView);
        onWebViewCreated(webView);
    }

    public void onWebViewCreated(RustWebView webView) {
    }
}
