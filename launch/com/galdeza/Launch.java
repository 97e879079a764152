// The app's start on this machine: Robolectric is the Android host. It launches MainActivity as a
// device would (create, start, resume, visible) and prints what came up. Run: mvn -q test -Dtest=Launch
package com.galdeza;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android framework inside the JVM, so the activity runs without a device
 * or emulator.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // Needs onCreate to have set currentWebView to a RustWebView; otherwise this cast or the
        // calls below throw.
        RustWebView webView = (RustWebView) activity.currentWebView;
        System.out.println("Started " + activity.getComponentName().flattenToShortString());
        System.out.println("Web view: " + webView.getClass().getName() + " \"" + webView.getWebViewId() + "\", shown: " + webView.isShown());
        for (String name : new String[] {"ipc", "LegadoAndroidInput"}) {
            // A name never added to the web view yields null from the shadow, and getClass then
            // throws and fails the run.
            System.out.println("JavaScript interface " + name + ": " + shadowOf(webView).getJavascriptInterface(name).getClass().getName());
        }
    }
}
