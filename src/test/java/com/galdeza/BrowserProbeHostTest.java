/*
 * Robolectric tests for BrowserProbeHost, a static API that keeps WebView sessions by id inside
 * MainActivity's content view. Calls that wait on the page are submitted to a thread pool,
 * standing in for the native caller, while the test thread pumps the main looper and plays the
 * page by invoking the WebViewClient and JavaScript bridge callbacks directly. The tests cover the
 * session lifecycle, navigation waits with TLS errors and timeouts, eval results matched by
 * session and eval id, cookies, the page message queue with replies, request interception proxied
 * through a local HTTP server, and muting. After each test closeAll ends every session, because
 * the host's sessions outlive a single test instance.
 */
package com.galdeza;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Calls the host from another thread, as its native caller does; the test thread plays the page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserProbeHostTest {
    private static final String URL = "https://example.test/book";
    /**
     * Prefix of the error returned for an unknown or closed session; expected results append the
     * session id.
     */
    private static final String GONE = "浏览器会话不存在或已关闭: ";
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * A cached pool lets several blocking host calls be pending at once, each on its own thread.
     */
    private final ExecutorService nativeThread = Executors.newCachedThreadPool();

    @After
    public void closeSessions() throws Exception {
        fromNative(BrowserProbeHost::closeAll);
        // shutdownNow interrupts any pool thread still blocked in a host call.
        nativeThread.shutdownNow();
    }

    /**
     * Polls every millisecond, running queued main-looper tasks each time; the Robolectric main
     * looper runs posted work only when idled, so host calls waiting on it would otherwise never
     * finish. Fails after ten seconds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }

    private static <T> T await(Future<T> future) throws Exception {
        idleUntil(future::isDone);
        return future.get();
    }

    private <T> T fromNative(Callable<T> call) throws Exception {
        return await(nativeThread.submit(call));
    }

    private WebView create(String id, boolean visible) throws Exception {
        // create returns null on success; 200 is the panel width in dp, checked later against the
        // layout params.
        assertNull(fromNative(() -> BrowserProbeHost.create(activity, id, "ProbeUA", visible, 200, 300, false, false)));
        // The new session's container is the last content child, and the WebView is the panel's
        // second child after the header row.
        return (WebView) panel(content().getChildCount() - 1).getChildAt(1);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private LinearLayout panel(int index) {
        // Each session is a FrameLayout container wrapping a vertical LinearLayout panel.
        return (LinearLayout) ((FrameLayout) content().getChildAt(index)).getChildAt(0);
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void sessionsAreAddedShownHiddenAndClosed() throws Exception {
        int before = content().getChildCount();
        WebView webView = create("s1", false);
        // Creating an id that already exists also returns null but adds no second view.
        assertNull(fromNative(() -> BrowserProbeHost.create(activity, "s1", "", true, 0, 0, true, true)));
        assertEquals(before + 1, content().getChildCount());
        ViewGroup container = (ViewGroup) content().getChildAt(before);
        assertEquals(0f, container.getAlpha(), 0f);
        // A hidden session stays attached but is fully transparent and moved 100000 pixels off to
        // the left.
        assertEquals(-100000f, container.getTranslationX(), 0f);

        assertNull(fromNative(() -> BrowserProbeHost.show("s1")));
        assertEquals(1f, container.getAlpha(), 0f);
        // Width expected in pixels: 200 dp times density, truncated by the int cast, so density
        // 1.5 gives 300.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());
        assertEquals((int) px, panel(before).getLayoutParams().width);

        ((ViewGroup) panel(before).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(0f, container.getAlpha(), 0f);

        Future<String> message = nativeThread.submit(() -> BrowserProbeHost.waitMessage("s1", 60_000));
        Future<String> result = nativeThread.submit(() -> BrowserProbeHost.eval("s1", "1", 60_000));
        Future<String> navigation = nativeThread.submit(() -> BrowserProbeHost.navigate("s1", URL, 60_000));
        // Waiting until navigate has loaded its URL ensures all three calls are in flight; the
        // short sleep gives the other two time to start waiting.
        idleUntil(() -> URL.equals(shadowOf(webView).getLastLoadedUrl()));
        Thread.sleep(50);
        // Closing must release every waiter: waitMessage yields "null", eval an error containing
        // the prefix, navigate the prefix plus id.
        assertNull(fromNative(() -> BrowserProbeHost.close("s1")));
        assertEquals(before, content().getChildCount());
        assertEquals(GONE + "s1", BrowserProbeHost.show("s1"));
        assertEquals("null", await(message));
        assertTrue(await(result).contains(GONE));
        assertEquals(GONE + "s1", await(navigation));
    }

    @Test
    public void navigateWaitsForTheExpectedPageOrReportsTlsErrorsAndTimeouts() throws Exception {
        WebView webView = create("s1", true);
        Future<String> navigation = nativeThread.submit(() -> BrowserProbeHost.navigate("s1", URL, 10_000));
        idleUntil(() -> URL.equals(shadowOf(webView).getLastLoadedUrl()));
        // A finished page with a different URL does not complete the navigation; only the
        // requested URL does.
        client(webView).onPageFinished(webView, "about:blank");
        Thread.sleep(50);
        assertFalse(navigation.isDone());
        client(webView).onPageFinished(webView, URL);
        assertNull(await(navigation));

        String bad = "https://self-signed.test/";
        navigation = nativeThread.submit(() -> BrowserProbeHost.navigate("s1", bad, 10_000));
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(1);
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, bad);
        client(webView).onReceivedSslError(webView, new SslErrorHandler(), error);
        client(webView).onPageFinished(webView, bad);
        // A recorded SSL error is returned as the navigation result, in SslError's string form,
        // once that page finishes.
        assertEquals(error.toString(), await(navigation));

        // The 20 ms timeout is reported in whole seconds, so it shows as 0s.
        assertEquals("浏览器导航等待超时（0s）", fromNative(() -> BrowserProbeHost.navigate("s1", URL, 20)));
    }

    @Test
    public void evalReturnsWhatThePageReportsOrTimesOut() throws Exception {
        WebView webView = create("s1", false);
        Future<String> result = nativeThread.submit(() -> BrowserProbeHost.eval("s1", "return document.title;", 10_000));
        // The host wraps the script with a numeric __evalId variable; the test reads it back to
        // answer as the page would.
        Pattern evalId = Pattern.compile("var __evalId = \"(\\d+)\";");
        idleUntil(() -> {
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            return script != null && script.contains("return document.title;");
        });
        Matcher matcher = evalId.matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(matcher.find());
        BrowserProbeHost.ProbeBridge bridge = (BrowserProbeHost.ProbeBridge) shadowOf(webView).getJavascriptInterface("__LegadoProbe");
        // A result for another session id is ignored; only the matching session and eval id
        // completes the call.
        bridge.evalResult("other", matcher.group(1), "{\"ok\":true,\"value\":\"wrong\"}");
        bridge.evalResult("s1", matcher.group(1), "{\"ok\":true,\"value\":\"Chapter 1\"}");
        assertEquals("{\"ok\":true,\"value\":\"Chapter 1\"}", await(result));

        // An eval timeout comes back as JSON with ok false and the message under error.message,
        // again 20 ms shown as 0s.
        JSONObject timeout = new JSONObject(fromNative(() -> BrowserProbeHost.eval("s1", "1", 20)));
        assertFalse(timeout.getBoolean("ok"));
        assertEquals("浏览器 JS 执行超时（0s）", timeout.getJSONObject("error").getString("message"));
    }

    @Test
    public void cookiesAreSetListedAndCleared() throws Exception {
        // A URL of only whitespace counts as empty, and an empty cookie string is rejected too.
        assertEquals("Cookie URL 不能为空", BrowserProbeHost.setCookie(" ", "a=1"));
        assertEquals("Cookie 内容不能为空", BrowserProbeHost.setCookie(URL, ""));
        assertNull(BrowserProbeHost.setCookie(URL, "a=1"));
        // The value is split at the first '=', so this cookie is named b with value x=y.
        assertNull(BrowserProbeHost.setCookie(URL, "b=x=y"));
        JSONArray cookies = new JSONArray(BrowserProbeHost.cookies(URL));
        assertEquals(2, cookies.length());
        assertEquals("a", cookies.getJSONObject(0).getString("name"));
        assertEquals("x=y", cookies.getJSONObject(1).getString("value"));
        // An empty URL lists no cookies instead of returning an error.
        assertEquals("[]", BrowserProbeHost.cookies(""));

        create("s1", false);
        // clearData removes the cookies and also ends the open session, so hiding s1 afterwards
        // fails.
        assertNull(fromNative(BrowserProbeHost::clearData));
        assertEquals("[]", BrowserProbeHost.cookies(URL));
        assertEquals(GONE + "s1", BrowserProbeHost.hide("s1"));
    }

    @Test
    public void pageMessagesAreQueuedAndAnsweredOrTimedOut() throws Exception {
        WebView webView = create("s1", false);
        BrowserProbeHost.ProbeBridge bridge = (BrowserProbeHost.ProbeBridge) shadowOf(webView).getJavascriptInterface("__LegadoProbe");
        // A message that expects no reply is acknowledged at once with a null value; its type is
        // trimmed when queued.
        assertEquals("{\"ok\":true,\"value\":null}", bridge.pageMessage("s1", "{\"type\":\" progress \",\"data\":3}"));
        JSONObject message = new JSONObject(BrowserProbeHost.waitMessage("s1", 1000));
        assertEquals("progress", message.getString("type"));
        assertEquals(3, message.getInt("data"));
        // With the queue empty, waitMessage returns the literal "null" after its timeout.
        assertEquals("null", BrowserProbeHost.waitMessage("s1", 20));
        bridge.pageMessage("s1", "{}");
        bridge.pageMessage("s1", "{\"type\":\"done\"}");
        // A message without a type gets "message"; drainMessages returns the queue in order and
        // leaves it empty.
        JSONArray drained = new JSONArray(BrowserProbeHost.drainMessages("s1"));
        assertEquals("message", drained.getJSONObject(0).getString("type"));
        assertEquals(2, drained.length());
        assertEquals("[]", BrowserProbeHost.drainMessages("s1"));

        // With expectsResponse the bridge call blocks until respondMessage, so it runs on the pool
        // while the test reads its requestId from the queue.
        Future<String> asking = nativeThread.submit(() -> bridge.pageMessage("s1", "{\"type\":\"ask\",\"requestId\":\"r1\",\"expectsResponse\":true,\"timeoutSecs\":10}"));
        assertEquals("r1", new JSONObject(BrowserProbeHost.waitMessage("s1", 5000)).getString("requestId"));
        assertNull(BrowserProbeHost.respondMessage("s1", "r1", true, "{\"answer\":42}"));
        assertEquals(42, new JSONObject(asking.get()).getJSONObject("value").getInt("answer"));
        asking = nativeThread.submit(() -> bridge.pageMessage("s1", "{\"requestId\":\"r2\",\"expectsResponse\":true}"));
        BrowserProbeHost.waitMessage("s1", 5000);
        // When ok is false the reply JSON, here a string, becomes the error field instead of
        // value.
        assertNull(BrowserProbeHost.respondMessage("s1", "r2", false, "\"refused\""));
        assertEquals("{\"ok\":false,\"error\":\"refused\"}", asking.get());

        // timeoutMs overrides the wait; on expiry the pending entry is dropped, so a later reply
        // for r3 is refused.
        JSONObject timeout = new JSONObject(bridge.pageMessage("s1", "{\"requestId\":\"r3\",\"expectsResponse\":true,\"timeoutMs\":20}"));
        assertEquals("等待 Boa 消息响应超时（0s）", timeout.getString("error"));
        assertEquals("浏览器消息响应等待项不存在或已超时: r3", BrowserProbeHost.respondMessage("s1", "r3", true, "1"));
        assertEquals("浏览器消息缺少 requestId", new JSONObject(bridge.pageMessage("s1", "{\"expectsResponse\":true}")).getString("error"));
        // A message that is not valid JSON is answered with ok false rather than thrown.
        assertFalse(new JSONObject(bridge.pageMessage("s1", "not json")).getBoolean("ok"));
    }

    /**
     * Never marks a main-frame request and carries one page header, X-Page, to show that page
     * headers are forwarded.
     */
    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of("X-Page", "1"); }
        };
    }

    @Test
    public void matchingRequestsAreRecordedAndProxiedWithThePagesCookies() throws Exception {
        Map<String, String> seen = new ConcurrentHashMap<>();
        // Port 0 picks a free loopback port; the handler keeps the first value of each request
        // header, lower-cased, and answers with a text body and a Set-Cookie header.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestHeaders().forEach((name, values) -> seen.put(name.toLowerCase(), values.get(0)));
            byte[] body = "chapter text".getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.getResponseHeaders().set("Set-Cookie", "read=1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            WebView webView = create("s1", false);
            WebViewClient client = client(webView);
            // The page URL from onPageStarted is what the proxied request later sends as Referer.
            client.onPageStarted(webView, base + "/page", null);
            BrowserProbeHost.setCookie(base, "sid=7");
            // An invalid pattern such as "(" is rejected with a non-null error.
            assertNotNull(BrowserProbeHost.onRequest("s1", "{\"urlRegex\":\"(\"}"));
            // urlRegex may be an object with source and flags; flag i lets /DATA match /data,
            // contentTypeRegex filters recorded responses, and captureBody stores the response
            // body.
            assertNull(BrowserProbeHost.onRequest("s1", "{\"urlRegex\":{\"source\":\"/DATA\",\"flags\":\"i\"},\"contentTypeRegex\":\"text/\",\"captureBody\":true}"));

            assertNull(client.shouldInterceptRequest(webView, request(base + "/other", "GET")));
            // A matching POST is recorded but not proxied; null lets the WebView load it itself.
            assertNull(client.shouldInterceptRequest(webView, request(base + "/data", "POST")));
            WebResourceResponse response = client.shouldInterceptRequest(webView, request(base + "/data", "GET"));
            assertEquals(200, response.getStatusCode());
            // The MIME type drops the charset parameter sent by the server.
            assertEquals("text/plain", response.getMimeType());
            assertEquals("chapter text", new String(response.getData().readAllBytes(), UTF_8));
            // The proxied request carries the session's cookie, its user agent, the page URL as
            // referer and the page's own headers.
            assertEquals("sid=7", seen.get("cookie"));
            assertEquals("ProbeUA", seen.get("user-agent"));
            assertEquals(base + "/page", seen.get("referer"));
            assertEquals("1", seen.get("x-page"));
            // The response's Set-Cookie is stored beside the earlier cookie: sid and read make 2.
            assertEquals(2, new JSONArray(BrowserProbeHost.cookies(base)).length());

            JSONArray events = new JSONArray(BrowserProbeHost.drainRequests("s1"));
            // Three events in order: the POST request, the GET request and the GET response.
            assertEquals(3, events.length());
            assertEquals("POST", events.getJSONObject(0).getString("method"));
            assertEquals("request", events.getJSONObject(1).getString("type"));
            JSONObject recorded = events.getJSONObject(2);
            assertEquals("response", recorded.getString("type"));
            assertEquals(200, recorded.getInt("status"));
            assertEquals("chapter text", recorded.getString("responseBody"));

            // A new filter replaces the old one; json does not match text/plain, so only the
            // request is recorded, and without captureBody it has no requestBody.
            assertNull(BrowserProbeHost.onRequest("s1", "{\"urlRegex\":\"/data\",\"contentTypeRegex\":\"json\"}"));
            assertNotNull(client.shouldInterceptRequest(webView, request(base + "/data", "GET")));
            events = new JSONArray(BrowserProbeHost.drainRequests("s1"));
            assertEquals(1, events.length());
            assertFalse(events.getJSONObject(0).has("requestBody"));

            // offRequest stops both proxying and recording.
            assertNull(BrowserProbeHost.offRequest("s1"));
            assertNull(client.shouldInterceptRequest(webView, request(base + "/data", "GET")));
            assertEquals("[]", BrowserProbeHost.drainRequests("s1"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void setMutedMutesThePageAndItsMedia() throws Exception {
        WebView webView = create("s1", false);
        // Muting evaluates one script that stores the flag on window and applies it to the page's
        // media elements.
        assertNull(fromNative(() -> BrowserProbeHost.setMuted("s1", true)));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script.contains("window.__legadoMuted = true;"));
        assertTrue(script.contains("el.muted = window.__legadoMuted;"));
        assertEquals(GONE + "s9", BrowserProbeHost.setMuted("s9", false));
    }
}
