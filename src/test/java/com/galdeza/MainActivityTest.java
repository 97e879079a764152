/*
 * Robolectric tests for MainActivity: edge-to-edge window setup, the runtime WebView it places in
 * its content view, type handling for incoming view intents, the input bridge and zoom settings
 * applied to each new WebView, page turning with volume keys, focus and inset events pushed as
 * scripts, opening files in an external editor, and logging of ipc messages. Most checks idle the
 * main looper and then read the last script evaluated on currentWebView, which makes that WebView
 * the point where activity and page meet.
 */
package com.galdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets a new activity taken through create, start and resume by setup().
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private String lastScript() {
        // Idles first so any script the activity queued on the main thread has already been
        // evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.currentWebView).getLastEvaluatedJavascript();
    }

    private MainActivity.AndroidInputBridge bridge() {
        return (MainActivity.AndroidInputBridge) shadowOf(activity.currentWebView).getJavascriptInterface("LegadoAndroidInput");
    }

    @Test
    public void startSetsUpEdgeToEdgeAndHandsOverTheRuntimesWebView() {
        WebView webView = activity.currentWebView;
        assertTrue(webView instanceof RustWebView);
        // The runtime's WebView is the first child of the content FrameLayout.
        assertSame(webView, ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Edge to edge: the decor does not fit system windows, both bars are transparent without
        // contrast scrims, and layout extends into cutouts.
        assertFalse(activity.getWindow().decorFitsSystemWindows());
        assertEquals(0, activity.getWindow().getNavigationBarColor());
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertFalse(activity.getWindow().isNavigationBarContrastEnforced());
        assertFalse(activity.getWindow().isStatusBarContrastEnforced());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue(shadowOf(webView).getJavascriptInterface("ipc") instanceof Ipc);
    }

    @Test
    public void viewIntentsWithoutTypeGetTheEmptyType() {
        Uri uri = Uri.parse("file:///sdcard/book.txt");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        // A view intent with data but no type gets an empty type, both at launch and through
        // newIntent.
        assertEquals("", controller.get().getIntent().getType());
        assertEquals(uri, controller.get().getIntent().getData());

        Intent later = new Intent(Intent.ACTION_VIEW, uri);
        controller.newIntent(later);
        assertEquals("", later.getType());
        assertEquals(uri, later.getData());

        Intent typed = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain");
        Intent send = new Intent(Intent.ACTION_SEND, uri);
        controller.newIntent(typed);
        controller.newIntent(send);
        // An intent that already has a type keeps it, and a non-view action such as SEND is left
        // untouched.
        assertEquals("text/plain", typed.getType());
        assertNull(send.getType());
    }

    @Test
    public void eachNewWebViewBecomesCurrentWithTheInputBridgeAndNoZoom() {
        RustWebView second = new RustWebView(activity, "second");
        // onWebViewCreated makes the given view current, adds the input bridge and turns zoom off.
        activity.onWebViewCreated(second);
        assertSame(second, activity.currentWebView);
        assertTrue(bridge() instanceof MainActivity.AndroidInputBridge);
        assertFalse(second.getSettings().supportZoom());
        assertFalse(second.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void volumeKeysTurnPagesOnlyOnceThePageEnablesIt() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        activity.currentWebView.evaluateJavascript("marker", null);
        activity.dispatchKeyEvent(down);
        // Until the page enables page turning, volume keys send no script, so the marker stays
        // last.
        assertEquals("marker", lastScript());

        bridge().setVolumeKeyPageTurnEnabled(true);
        assertTrue(activity.dispatchKeyEvent(down));
        // Once enabled, key-down is consumed and forwarded to the page as a key event named after
        // the volume key.
        assertTrue(lastScript().contains("key: 'AudioVolumeDown'"));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(lastScript().contains("key: 'AudioVolumeUp'"));

        activity.currentWebView.evaluateJavascript("marker", null);
        // Repeats and key-ups are consumed but send nothing, so a held key turns only one page.
        assertTrue(activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 1, 1)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals("marker", lastScript());
    }

    @Test
    public void windowFocusSendsPauseAndResumeEvents() {
        activity.onWindowFocusChanged(false);
        assertTrue(lastScript().contains("legado:app-paused"));
        activity.onWindowFocusChanged(true);
        assertTrue(lastScript().contains("legado:app-resumed"));
        // With no current WebView, focus changes must not throw.
        activity.currentWebView = null;
        activity.onWindowFocusChanged(false);
    }

    @Test
    public void windowInsetsReachTheWebViewsAsSafeAreaVariables() {
        float density = activity.getResources().getDisplayMetrics().density;
        // System bars give 48 px top and 96 px bottom; the cutout gives 30 px on the left.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 48, 0, 96))
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(30, 0, 0, 0))
                .build();
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
        String script = lastScript();
        // Pixel insets are divided by density into CSS pixels; at density 2 the top becomes
        // 24.0px, and a zero side prints as 0.0px.
        assertTrue(script, script.contains("'--safe-area-inset-top',    '" + 48 / density + "px'"));
        assertTrue(script.contains("'--safe-area-inset-bottom', '" + 96 / density + "px'"));
        assertTrue(script.contains("'--safe-area-inset-left',   '" + 30 / density + "px'"));
        assertTrue(script.contains("'--safe-area-inset-right',  '0.0px'"));
    }

    @Test
    public void openFileInEditorStartsAnEditorChooser() {
        // The file only supplies a path under filesDir; nothing is written to it.
        File file = new File(activity.getFilesDir(), "source.json");
        bridge().openFileInEditor(file.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an EDIT intent whose content URI comes from the app's FileProvider
        // authority with read and write grants.
        Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content", edit.getData().getScheme());
        assertEquals("com.galdeza.fileprovider", edit.getData().getAuthority());
        int granted = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(granted, edit.getFlags() & granted);
    }

    @Test
    public void pageMessagesReachTheRuntimeWithTheWebViewIdAndUrl() {
        RustWebView webView = (RustWebView) activity.currentWebView;
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://tauri.localhost/", null);
        Ipc ipc = (Ipc) shadowOf(webView).getJavascriptInterface("ipc");
        ShadowLog.clear();
        // A null message is dropped, so only the second call produces a log line.
        ipc.postMessage(null);
        ipc.postMessage("{\"cmd\":\"ping\"}");
        assertEquals(1, ShadowLog.getLogsForTag("Tauri/ipc").size());
        // The log line holds the WebView label, the URL from onPageStarted and the raw message.
        assertEquals("main https://tauri.localhost/ {\"cmd\":\"ping\"}", ShadowLog.getLogsForTag("Tauri/ipc").get(0).msg);
    }
}
