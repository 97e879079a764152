/*
 * Hosts the web view and loads the native library. It draws edge to edge with transparent system
 * bars and bridges input between Android and page script. VIEW intents without a MIME type get an
 * empty type before the base activity sees them. Each new web view gets a script-callable bridge
 * that toggles volume-key page turning or opens a file. While page turning is on, volume keys
 * become keydown events in the page, and focus changes become paused or resumed events.
 */
package com.galdeza;

import functions.DarkThemeDetector;

import views.ViewCompat;

import kotlin.text.StringsKt;

import activity.EdgeToEdgeApi26;
import activity.EdgeToEdgeApi28;
import activity.EdgeToEdgeApi29;
import activity.EdgeToEdgeApi30;
import activity.EdgeToEdgeBase;
import activity.SystemBarScrims;
import activity.SystemBarStyle;
import activity.SystemBarStyles;

import systembar.SystemBarHelper;

import edge.EdgeToEdgeImpl;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import util.CallbackBase;

public final class MainActivity extends TauriActivity {
    public static final int initialValue;
    /**
     * JavascriptInterface methods run on a WebView background thread while key events arrive on
     * the UI thread, so the flag is volatile for visibility.
     */
    public volatile boolean volumeKeyPageTurnEnabled;
    /**
     * Null until a web view is created, so focus changes before that send nothing.
     */
    public WebView currentWebView;

    public static final class Companion {
    }

    /**
     * Implemented in the native library loaded in the static block. It is called first in onCreate
     * with this activity as the context.
     */
    public static final native void initRustlsPlatformVerifier(Context context);

    public final class AndroidInputBridge {
        @JavascriptInterface
        public final void setVolumeKeyPageTurnEnabled(boolean enabled) {
            MainActivity.this.volumeKeyPageTurnEnabled = enabled;
        }

        @JavascriptInterface
        public final void openFileInEditor(String path) {
            MainActivity.this.runOnUiThread(new EvaluateScriptTask(path, MainActivity.this));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        initRustlsPlatformVerifier(this);
        Intent intent = getIntent();
        // A VIEW intent with no MIME type has its data set again with an empty type. onNewIntent
        // applies the same rewrite to later intents.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, Intent.ACTION_VIEW)) {
            if (intent.getType() == null) {
                getIntent().setDataAndType(getIntent().getData(), "");
            }
        }
        DarkThemeDetector detector = SystemBarStyles.DEFAULT_DETECTOR;
        // The status bar style is transparent for both light and dark. The navigation bar style uses
        // the light and dark scrims.
        SystemBarStyle statusBarStyle = new SystemBarStyle(Color.TRANSPARENT, Color.TRANSPARENT, detector);
        SystemBarStyle navigationBarStyle = new SystemBarStyle(SystemBarScrims.LIGHT_SCRIM, SystemBarScrims.DARK_SCRIM, detector);
        View decorView = getWindow().getDecorView();
        // Both darkness flags come from the same detector and resources, so they always match.
        boolean statusBarIsDark = detector.isNightMode(decorView.getResources());
        boolean navigationBarIsDark = detector.isNightMode(decorView.getResources());
        // The implementation is chosen by SDK level, newest first: 30 and up, 29, 28, 26 to 27,
        // then the base class. For example, SDK 27 picks the Api26 class.
        EdgeToEdgeImpl edgeToEdge = Build.VERSION.SDK_INT >= 30 ? new EdgeToEdgeApi30() : Build.VERSION.SDK_INT >= 29 ? new EdgeToEdgeApi29() : Build.VERSION.SDK_INT >= 28 ? new EdgeToEdgeApi28() : Build.VERSION.SDK_INT >= 26 ? new EdgeToEdgeApi26() : new EdgeToEdgeBase();
        // Window setup runs before super.onCreate. The calls after it make content draw behind the
        // system bars and keep the navigation bar transparent.
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarIsDark, navigationBarIsDark);
        edgeToEdge.adjustWindow(getWindow());
        super.onCreate(savedInstanceState);
        CallbackBase.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 29) {
            SystemBarHelper.disableNavBarContrast(getWindow());
        }
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new InsetsListener(this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), Intent.ACTION_VIEW) && intent.getType() == null) {
            intent.setDataAndType(intent.getData(), "");
        }
        super.onNewIntent(intent);
    }

    @Override
    public final void onWebViewCreated(RustWebView rustWebView) {
        this.currentWebView = rustWebView;
        // The bridge is registered under a fixed name visible to page script, then zoom and its
        // controls are turned off.
        rustWebView.addJavascriptInterface(new AndroidInputBridge(), "LegadoAndroidInput");
        rustWebView.getSettings().setSupportZoom(false);
        rustWebView.getSettings().setBuiltInZoomControls(false);
        rustWebView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // The volume up and volume down keys map to the DOM key names.
        String key = keyCode != KeyEvent.KEYCODE_VOLUME_UP ? keyCode != KeyEvent.KEYCODE_VOLUME_DOWN ? null : "AudioVolumeDown" : "AudioVolumeUp";
        if (key != null && this.volumeKeyPageTurnEnabled) {
            // Only the first down dispatches a keydown, and repeats are ignored.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                // Dispatches a bubbling, cancelable keydown on window with the mapped key.
                // trimIndent strips the blank edge lines and the common indent.
                String script = StringsKt.trimIndent("\n      (function(){\n        window.dispatchEvent(new KeyboardEvent('keydown', {\n          key: '" + key + "',\n          bubbles: true,\n          cancelable: true\n        }));\n      })()\n    ");
                runOnUiThread(new EvaluateScriptTask(this, script));
            }
            // With page turning on, every volume key event, including key ups and repeats, is
            // consumed here and never reaches the default handling.
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus sends a paused event and gaining focus sends a resumed event. Both are
        // skipped while no web view exists.
        if (!hasFocus) {
            WebView webView = this.currentWebView;
            if (webView != null) {
                webView.evaluateJavascript("(function(){ window.dispatchEvent(new CustomEvent('legado:app-paused')); })();", null);
            }
            return;
        }
        WebView webView = this.currentWebView;
        if (webView != null) {
            webView.evaluateJavascript("(function(){ window.dispatchEvent(new CustomEvent('legado:app-resumed')); })();", null);
        }
    }

    // Pushes the safe-area insets as CSS variables into every WebView in the view tree.
    public static final void applySafeAreaInsets(View view, String top, String bottom, String left, String right) {
        // The values are sent as px CSS custom properties on the document root. For example, top
        // "24" sets --safe-area-inset-top to 24px.
        if (view instanceof WebView) {
            String script = "\n              (function(){\n                var r = document.documentElement;\n                r.style.setProperty('--safe-area-inset-top',    '" + top + "px');\n                r.style.setProperty('--safe-area-inset-bottom', '" + bottom + "px');\n                r.style.setProperty('--safe-area-inset-left',   '" + left + "px');\n                r.style.setProperty('--safe-area-inset-right',  '" + right + "px');\n              })()\n            ";
            ((WebView) view).evaluateJavascript(StringsKt.trimIndent(script), null);
            return;
        }
        // Other view groups are searched recursively, and plain views are left alone.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applySafeAreaInsets(viewGroup.getChildAt(i), top, bottom, left, right);
            }
        }
    }

    static {
        initialValue = 0;
        // Loads the native library when the class is initialized, before onCreate calls its native
        // method.
        System.loadLibrary("galdeza_lib");
    }
}
