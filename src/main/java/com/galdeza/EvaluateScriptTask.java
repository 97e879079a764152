/*
 * The constructor that ran picks the mode. A non-null path opens the edit chooser and ignores the
 * script; otherwise the script runs.
 */
package com.galdeza;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Runs on the UI thread: (activity, script) evaluates the script in the current web view, and
 * (path, activity) opens that file in an editor app.
 */
public final class EvaluateScriptTask implements Runnable {
    public final MainActivity activity;
    public final String script;
    public final String path;

    public EvaluateScriptTask(MainActivity activity, String script) {
        this.activity = activity;
        this.script = script;
        this.path = null;
    }

    public EvaluateScriptTask(String path, MainActivity activity) {
        this.activity = activity;
        this.script = null;
        this.path = path;
    }

    @Override
    public final void run() {
        if (this.path != null) {
            // The authority is the package name plus .fileprovider, and getUriForFile throws
            // IllegalArgumentException for a file outside that provider's paths.
            Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", new File(this.path));
            Intent intent = new Intent(Intent.ACTION_EDIT);
            // The resolver may not know the type, which leaves it null.
            intent.setDataAndType(uri, this.activity.getContentResolver().getType(uri));
            // The chosen editor gets read and write access to this one URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.activity.startActivity(Intent.createChooser(intent, null));
            return;
        }
        WebView webView = this.activity.currentWebView;
        if (webView != null) {
            // The null result callback discards the script's value, and with no current web view
            // nothing runs.
            webView.evaluateJavascript(this.script, null);
        }
    }
}
