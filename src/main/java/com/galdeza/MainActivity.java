package com.galdeza;

import functions.DarkThemeDetector;

import views.ViewCompat;
import views.ViewTags;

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
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.WeakHashMap;

import util.CallbackBase;

public final class MainActivity extends TauriActivity {
    public static final int initialValue;
    /**
     * Volatile because it is written from the JavaScript bridge and read in dispatchKeyEvent.
     */
    public volatile boolean volumeKeyPageTurnEnabled;
    public WebView currentWebView;

    public static final class Companion {
    }

    /**
     * Native method. The library must already be loaded by the static block.
     */
    public static final native void initRustlsPlatformVerifier(Context context);

    /**
     * Exposed to page scripts as LegadoAndroidInput by onWebViewCreated.
     */
    public final class AndroidInputBridge {
        @JavascriptInterface
        public final void setVolumeKeyPageTurnEnabled(boolean z) {
            MainActivity.this.volumeKeyPageTurnEnabled = z;
        }

        @JavascriptInterface
        public final void openFileInEditor(String str) {
            // The request is handed to the UI thread instead of running on the bridge caller's
            // thread.
            MainActivity.this.runOnUiThread(new EvaluateScriptTask(str, MainActivity.this));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Native initialization runs first, before super.onCreate.
        initRustlsPlatformVerifier(this);
        Intent intent = getIntent();
        // A VIEW intent with no MIME type gets an empty type and keeps its data URI, so getType
        // returns "" rather than null.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.VIEW")) {
            Intent intent2 = getIntent();
            if ((intent2 != null ? intent2.getType() : null) == null) {
                getIntent().setDataAndType(getIntent().getData(), "");
            }
        }
        DarkThemeDetector detector = SystemBarStyles.DEFAULT_DETECTOR;
        // The status bar style uses 0 for both light and dark. The navigation bar style uses the
        // light and dark scrims.
        SystemBarStyle systemBarStyle = new SystemBarStyle(0, 0, detector);
        SystemBarStyle systemBarStyle2 = new SystemBarStyle(SystemBarScrims.LIGHT_SCRIM, SystemBarScrims.DARK_SCRIM, detector);
        View decorView = getWindow().getDecorView();
        Resources resources = decorView.getResources();
        boolean booleanValue = ((Boolean) detector.isNightMode(resources)).booleanValue();
        Resources resources2 = decorView.getResources();
        boolean booleanValue2 = ((Boolean) detector.isNightMode(resources2)).booleanValue();
        // The implementation is chosen by API level, newest first: 30+, 29, 28, 26, then the base
        // for anything older.
        EdgeToEdgeImpl edgeToEdgeBase = Build.VERSION.SDK_INT >= 30 ? new EdgeToEdgeApi30() : Build.VERSION.SDK_INT >= 29 ? new EdgeToEdgeApi29() : Build.VERSION.SDK_INT >= 28 ? new EdgeToEdgeApi28() : Build.VERSION.SDK_INT >= 26 ? new EdgeToEdgeApi26() : new EdgeToEdgeBase();
        Window window = getWindow();
        edgeToEdgeBase.setUp(systemBarStyle, systemBarStyle2, window, decorView, booleanValue, booleanValue2);
        Window window2 = getWindow();
        edgeToEdgeBase.adjustWindow(window2);
        // Edge-to-edge setup comes before super.onCreate. After it, decor fitting is turned off
        // and the navigation bar is made transparent.
        super.onCreate(bundle);
        CallbackBase.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setNavigationBarColor(0);
        if (Build.VERSION.SDK_INT >= 29) {
            // Navigation bar contrast control exists only from API 29.
            SystemBarHelper.disableNavBarContrast(getWindow());
        }
        View decorView2 = getWindow().getDecorView();
        InsetsListener insetsListener = new InsetsListener(2, this);
        WeakHashMap weakHashMap = ViewTags.tags;
        ViewCompat.setOnApplyWindowInsetsListener(decorView2, insetsListener);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // This repeats the onCreate type normalization for later intents, before super sees them.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW") && intent.getType() == null) {
            intent.setDataAndType(intent.getData(), "");
        }
        super.onNewIntent(intent);
    }

    @Override
    public final void onWebViewCreated(RustWebView rustWebView) {
        // Each new web view replaces the one used for the focus and volume scripts.
        this.currentWebView = rustWebView;
        rustWebView.addJavascriptInterface(new AndroidInputBridge(), "LegadoAndroidInput");
        rustWebView.getSettings().setSupportZoom(false);
        rustWebView.getSettings().setBuiltInZoomControls(false);
        rustWebView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // Key codes 24 and 25 are the platform's volume up and volume down. They map to the DOM
        // key names.
        String str = keyCode != 24 ? keyCode != 25 ? null : "AudioVolumeDown" : "AudioVolumeUp";
        if (str != null && this.volumeKeyPageTurnEnabled) {
            // Action 0 is key down. Only the first down dispatches a keydown, and repeats are
            // ignored.
            if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                String str2 = StringsKt.trimIndent("\n      (function(){\n        window.dispatchEvent(new KeyboardEvent('keydown', {\n          key: '" + str + "',\n          bubbles: true,\n          cancelable: true\n        }));\n      })()\n    ");
                runOnUiThread(new EvaluateScriptTask(this, str2));
            }
            // Down, repeat and up are all consumed while enabled, so the system volume does not
            // change.
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Losing focus sends legado:app-paused and gaining it sends legado:app-resumed. Without a
        // web view nothing is sent.
        if (!z) {
            WebView webView = this.currentWebView;
            if (webView != null) {
                webView.evaluateJavascript("(function(){ window.dispatchEvent(new CustomEvent('legado:app-paused')); })();", null);
                return;
            }
            return;
        }
        WebView webView2 = this.currentWebView;
        if (webView2 != null) {
            webView2.evaluateJavascript("(function(){ window.dispatchEvent(new CustomEvent('legado:app-resumed')); })();", null);
        }
    }

    // Pushes the safe-area insets as CSS variables into every WebView in the view tree.
    public static final void applySafeAreaInsets$evaluateJs(View view, String str, String str2, String str3, String str4) {
        // The tree is searched depth first, and a WebView's own children are not searched. Each
        // value is inserted verbatim with px appended.
        if (view instanceof WebView) {
            String str5 = "\n              (function(){\n                var r = document.documentElement;\n                r.style.setProperty('--safe-area-inset-top',    '" + str + "px');\n                r.style.setProperty('--safe-area-inset-bottom', '" + str2 + "px');\n                r.style.setProperty('--safe-area-inset-left',   '" + str3 + "px');\n                r.style.setProperty('--safe-area-inset-right',  '" + str4 + "px');\n              })()\n            ";
            ((WebView) view).evaluateJavascript(StringsKt.trimIndent(str5), null);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                applySafeAreaInsets$evaluateJs(childAt, str, str2, str3, str4);
            }
        }
    }

    static {
        initialValue = 0;
        // Loaded once, before any instance exists, so the native methods can resolve.
        System.loadLibrary("galdeza_lib");
    }
}
