/*
 * Hosts in-app web view sessions, each keyed by a caller-chosen id and overlaid on an Activity's
 * content view, and lets callers off the UI thread drive them and wait for the results. Each
 * public entry point looks the session up in `sessions`, runs web view work on the UI thread
 * through `runOnUiThreadSync`, and blocks on a `CountDownLatch` for navigation, script results or
 * replies to page messages. A runtime script placed in each page calls back into `ProbeBridge`.
 * Eval results return through `pendingEvals`. Page messages queue in the session's `bridgeEvents`
 * and are answered through `pendingBridgeResponses`. Request interception is set per session, can
 * proxy GET and HEAD itself, and records response events into `requestEvents`. A session must be
 * created before any other call uses its id, and `close` releases its views.
 */
package com.galdeza

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

object BrowserProbeHost {
    /**
     * Registry of live sessions. Every public call resolves its id here, so once `close` removes
     * an entry, later calls on that id get the "session missing" message or an empty result.
     */
    private val sessions = ConcurrentHashMap<String, ProbeSession>()
    /**
     * Waiters for running `eval` calls, keyed by the eval id. `eval` adds an entry before its
     * script runs and removes it after the wait, whether or not a result arrived.
     */
    private val pendingEvals = ConcurrentHashMap<String, EvalWaiter>()
    /**
     * Waiters for page messages that expect a host reply, keyed by `bridgeKey`. For example,
     * session "s1" with request "page-3" is stored under "s1:page-3", so equal request ids from
     * different sessions do not collide.
     */
    private val pendingBridgeResponses = ConcurrentHashMap<String, BridgeWaiter>()
    /**
     * Eval ids are shared by all sessions and start at 1, so two concurrent evals never share a
     * key in `pendingEvals`.
     */
    private val nextEvalId = AtomicLong(1)
    /**
     * A hidden session is shifted this many pixels left and up rather than detached or set GONE.
     * Its web view stays attached and keeps running off screen.
     */
    private const val HIDDEN_OFFSET = -100000f

    /**
     * Per-session state. The volatile fields are written on one thread (UI, bridge or caller) and
     * read by blocked callers on another. `requestEvents` and `bridgeEvents` are touched only
     * while holding `requestLock` and `bridgeLock`. `bridgeLock` is also the monitor that
     * `waitMessage` waits on and that `queueBridgeMessage` and `close` notify.
     */
    data class ProbeSession(
        val id: String,
        val container: FrameLayout,
        val panel: LinearLayout,
        val webView: WebView,
        @Volatile var visible: Boolean,
        val widthDp: Int,
        val heightDp: Int,
        val userAgent: String,
        @Volatile var currentUrl: String = "about:blank",
        // Set by navigate() while it waits for the load to finish.
        @Volatile var expectedNavUrl: String? = null,
        @Volatile var navLatch: CountDownLatch? = null,
        @Volatile var navError: String? = null,
        @Volatile var muted: Boolean = false,
        @Volatile var interceptConfig: InterceptConfig? = null,
        val requestLock: Any = Any(),
        val requestEvents: MutableList<JSONObject> = mutableListOf(),
        val bridgeLock: Any = Any(),
        val bridgeEvents: MutableList<JSONObject> = mutableListOf(),
    )

    /**
     * Interception filter. A null regex matches everything. `captureBody` decides whether bodies
     * are buffered and kept in recorded events.
     */
    data class InterceptConfig(
        val captureBody: Boolean,
        val urlRegex: Regex?,
        val contentTypeRegex: Regex?,
    )

    /**
     * Holds the session id so `evalResult` can reject results from another session, and so `close`
     * can fail only this session's evals.
     */
    class EvalWaiter(val sessionId: String) {
        val latch: CountDownLatch = CountDownLatch(1)
        @Volatile var payload: String? = null
    }

    /**
     * `respondMessage` writes `ok` and `value` before counting down. A caller whose `await`
     * returns true therefore sees both. `value` stays JSON null when no reply arrives.
     */
    class BridgeWaiter {
        val latch: CountDownLatch = CountDownLatch(1)
        @Volatile var ok: Boolean = false
        @Volatile var value: Any? = JSONObject.NULL
    }

    // Disconnects the connection once the body stream is closed.
    class DisconnectingInputStream(
        input: InputStream,
        private val conn: HttpURLConnection,
    ) : FilterInputStream(input) {
        /**
         * Disconnecting in `finally` releases the connection even when closing the wrapped stream
         * throws.
         */
        override fun close() {
            try {
                super.close()
            } finally {
                conn.disconnect()
            }
        }
    }

    /**
     * Object exposed to page script as `__LegadoProbe`. Methods marked `JavascriptInterface` run
     * on a web view background thread, not the UI thread, so `pageMessage` can block there while
     * it waits for the host.
     */
    class ProbeBridge {
        @JavascriptInterface
        fun evalResult(sessionId: String, evalId: String, payload: String) {
            // Unknown ids are ignored. This includes evals that already timed out and were removed
            // from the map.
            val waiter = pendingEvals[evalId] ?: return
            if (waiter.sessionId != sessionId) return
            waiter.payload = payload
            waiter.latch.countDown()
        }

        // Called from page script; waits for a host response when expectsResponse is set.
        @JavascriptInterface
        fun pageMessage(sessionId: String, payload: String): String {
            // Errors go back as {"ok":false,"error":"text"}. The page runtime's `invokeBridge`
            // parses that shape and rejects its promise with the text.
            val session = sessions[sessionId]
                ?: return bridgeErrorEnvelope("浏览器会话不存在或已关闭: $sessionId")
            // A payload that is not a JSON object returns the parse exception's message instead of
            // queueing anything.
            val message = runCatching { JSONObject(payload) }.getOrElse { e ->
                return bridgeErrorEnvelope(e.message ?: e.toString())
            }
            val expectsResponse = message.optBoolean("expectsResponse", false)
            val requestId = message.optString("requestId", "")
            // The id the interface was called with replaces any `sessionId` in the payload, so a
            // message is always filed under the session it came from.
            message.put("sessionId", sessionId)
            message.put("type", normalizeType(message.optString("type", "message")))

            // Fire-and-forget messages are queued and resolve at once with null.
            if (!expectsResponse) {
                queueBridgeMessage(session, message)
                return successEnvelope(JSONObject.NULL)
            }
            if (requestId.isBlank()) return bridgeErrorEnvelope("浏览器消息缺少 requestId")

            // The waiter is registered before the message is queued. A host that takes the message
            // and replies immediately therefore finds the waiter in `respondMessage`.
            val waiter = BridgeWaiter()
            val waiterKey = bridgeKey(sessionId, requestId)
            pendingBridgeResponses[waiterKey] = waiter
            queueBridgeMessage(session, message)

            // A positive `timeoutMs` wins over `timeoutSecs`. For example, {timeoutSecs: 5} waits
            // 5000 ms, {timeoutMs: 800, timeoutSecs: 5} waits 800 ms, and neither waits 30000 ms.
            val timeoutMs = when {
                message.optLong("timeoutMs", 0L) > 0L -> message.optLong("timeoutMs")
                message.optLong("timeoutSecs", 0L) > 0L -> message.optLong("timeoutSecs") * 1000L
                else -> 30000L
            }
            // Blocks this bridge thread until `respondMessage` counts down or the timeout passes.
            // At least 1 ms is enforced.
            val finished = waiter.latch.await(timeoutMs.coerceAtLeast(1L), TimeUnit.MILLISECONDS)
            // Removed on both outcomes. A reply arriving after a timeout then finds no waiter, and
            // `respondMessage` returns its "expired" message.
            pendingBridgeResponses.remove(waiterKey)
            if (!finished) {
                // The timeout shows in whole seconds, so 1500 ms shows as 1s.
                return bridgeErrorEnvelope("等待 Boa 消息响应超时（${timeoutMs / 1000}s）")
            }
            if (waiter.ok) return successEnvelope(waiter.value)
            // For an error reply, the parsed value's string form becomes the error text. A missing
            // value gives an empty string.
            return bridgeErrorEnvelope(waiter.value?.toString() ?: "")
        }
    }

    /**
     * Builds the web view, its panel and the dimmed overlay, then registers the session. Returns
     * null on success or an error message, including a UI-thread timeout after 10 s. An id that
     * already exists also returns null and leaves the existing session as it is.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        sessionId: String,
        userAgent: String,
        visible: Boolean,
        widthDp: Int,
        heightDp: Int,
        muted: Boolean,
        ignoreTlsErrors: Boolean,
    ): String? {
        // All construction happens in one UI-thread block. The session enters `sessions` only
        // after its views are attached to the Activity.
        return runOnUiThreadSync(activity, 10_000L) {
            if (sessions.containsKey(sessionId)) return@runOnUiThreadSync null
            val webView = WebView(activity)
            webView.setBackgroundColor(Color.TRANSPARENT)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView.settings.loadsImagesAutomatically = true
            webView.settings.databaseEnabled = true
            webView.settings.mediaPlaybackRequiresUserGesture = false
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            webView.settings.setSupportMultipleWindows(true)
            // A blank user agent keeps the web view's default.
            if (userAgent.isNotBlank()) {
                webView.settings.userAgentString = userAgent
            }
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            // Registered under the name that both injected scripts call, `window.__LegadoProbe`.
            webView.addJavascriptInterface(ProbeBridge(), "__LegadoProbe")
            // Adds the runtime as a document-start script when the WebView feature exists.
            // Otherwise the runtime reaches a page only when `injectRuntime` is called.
            installDocumentStartRuntime(webView, sessionId, muted)
            val container = FrameLayout(activity)
            container.setBackgroundColor(Color.argb(96, 15, 23, 42))
            val panel = LinearLayout(activity)
            panel.orientation = LinearLayout.VERTICAL
            panel.background = popupBackground(activity)
            panel.elevation = dp(activity, 14).toFloat()
            val header = titleBar(activity, sessionId)
            panel.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 46)))
            panel.addView(
                webView,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            )
            // The container is a full-screen translucent backdrop, and the panel inside it is
            // inset by the margins from `popupPanelLayoutParams`.
            container.addView(panel, popupPanelLayoutParams(activity))
            // The session is built after its views so it can hold them. The web view client is set
            // afterwards because it takes the session.
            val session = ProbeSession(
                id = sessionId,
                container = container,
                panel = panel,
                webView = webView,
                visible = visible,
                widthDp = widthDp,
                heightDp = heightDp,
                userAgent = userAgent,
                muted = muted,
            )
            webView.webChromeClient = WebChromeClient()
            // The client receives the session and the `ignoreTlsErrors` flag.
            webView.webViewClient = BrowserProbeWebViewClient(session, ignoreTlsErrors)
            val root = activity.findViewById<ViewGroup>(android.R.id.content)
            // Added to the Activity's content root. As the last child, it draws above the existing
            // content.
            root.addView(container, overlayLayoutParams(visible))
            applyVisibility(activity, session, visible)
            // Registered last, so other calls cannot see a half-built session.
            sessions[sessionId] = session
            null
        }
    }

    @JvmStatic
    fun show(sessionId: String): String? {
        val session = sessions[sessionId] ?: return "浏览器会话不存在或已关闭: $sessionId"
        // Resets the container to full screen and the panel to default params. `applyVisibility`
        // then applies the session's requested size.
        return runOnUiThreadSync(session.container, 10_000L) {
            session.visible = true
            val activity = session.container.context as Activity
            val root = session.container.parent as? ViewGroup
            session.container.layoutParams = overlayLayoutParams(true)
            session.panel.layoutParams = popupPanelLayoutParams(activity)
            applyVisibility(activity, session, true)
            // Moves the overlay above any views added to the root after it, such as other
            // sessions.
            root?.bringChildToFront(session.container)
            session.webView.requestFocus()
            null
        }
    }

    @JvmStatic
    fun hide(sessionId: String): String? {
        val session = sessions[sessionId] ?: return "浏览器会话不存在或已关闭: $sessionId"
        return runOnUiThreadSync(session.container, 10_000L) {
            // The flag is set before the UI work is posted, so readers on other threads see the
            // change at once.
            session.visible = false
            val activity = session.container.context as Activity
            session.container.layoutParams = overlayLayoutParams(false)
            applyVisibility(activity, session, false)
            null
        }
    }

    /**
     * Starts a load and blocks until the latch is counted down, the timeout passes, or `close`
     * fails it. Returns null on success, the timeout message, or `navError`.
     */
    @JvmStatic
    fun navigate(sessionId: String, url: String, timeoutMs: Long): String? {
        val session = sessions[sessionId] ?: return "浏览器会话不存在或已关闭: $sessionId"
        // The latch and expected URL are published before `loadUrl`, so a completion signalled
        // while loading starts is not missed.
        val latch = CountDownLatch(1)
        session.navLatch = latch
        session.expectedNavUrl = url
        session.navError = null
        val loadError = runOnUiThreadSync(session.webView, 10_000L) {
            session.webView.loadUrl(url)
            null
        }
        // If the UI-thread call failed or timed out, the latch is dropped and the error returned
        // without waiting.
        if (loadError != null) {
            session.navLatch = null
            return loadError
        }
        // At least 1 ms is waited, so zero or negative timeouts become 1 ms.
        val finished = latch.await(timeoutMs.coerceAtLeast(1L), TimeUnit.MILLISECONDS)
        session.navLatch = null
        session.expectedNavUrl = null
        if (!finished) return "浏览器导航等待超时（${timeoutMs / 1000}s）"
        // Null unless something recorded an error before counting down. `close` sets it to the
        // "session closed" message.
        return session.navError
    }

    /**
     * Runs `code` in the page and returns a JSON envelope. The envelope is either the page's
     * {ok,value} or {ok:false,error:{name,message,...}}, or one built by `errorEnvelope` for a
     * missing session, a UI failure, a timeout or a closed session.
     */
    @JvmStatic
    fun eval(sessionId: String, code: String, timeoutMs: Long): String {
        val session = sessions[sessionId]
            ?: return errorEnvelope("浏览器会话不存在或已关闭: $sessionId")
        val evalId = nextEvalId.getAndIncrement().toString()
        val waiter = EvalWaiter(sessionId)
        // Registered before the script runs, because the page can report back before
        // `evaluateJavascript` returns.
        pendingEvals[evalId] = waiter
        val script = buildEvalScript(sessionId, evalId, code)
        val loadError = runOnUiThreadSync(session.webView, 10_000L) {
            // The result callback is unused. The value comes back through
            // `ProbeBridge.evalResult`, which matches it by `evalId`.
            session.webView.evaluateJavascript(script, null)
            null
        }
        if (loadError != null) {
            pendingEvals.remove(evalId)
            return errorEnvelope(loadError)
        }
        val finished = waiter.latch.await(timeoutMs.coerceAtLeast(1L), TimeUnit.MILLISECONDS)
        pendingEvals.remove(evalId)
        if (!finished) return errorEnvelope("浏览器 JS 执行超时（${timeoutMs / 1000}s）")
        // Fallback for a latch released with no payload set. `evalResult` and `close` both set the
        // payload before counting down.
        return waiter.payload ?: errorEnvelope("浏览器 JS 执行没有返回结果")
    }

    /**
     * Evaluates the runtime in the current document using the session's current mute flag. The
     * script's installed flag means a repeat call only re-applies muting. `evaluateJavascript`
     * must be called on the UI thread.
     */
    fun injectRuntime(webView: WebView, session: ProbeSession) {
        webView.evaluateJavascript(buildProbeRuntimeScript(session.id, session.muted), null)
    }

    @JvmStatic
    fun currentUrl(sessionId: String): String? = sessions[sessionId]?.currentUrl

    /**
     * Turns the cookie header string into an array. For example, "a=1; b=2" gives
     * [{name:"a",value:"1",...},{name:"b",value:"2",...}]. The string carries only name and value,
     * so the other fields are null.
     */
    @JvmStatic
    fun cookies(url: String): String {
        if (url.isBlank()) return "[]"
        val cookieString = CookieManager.getInstance().getCookie(url) ?: return "[]"
        val arr = JSONArray()
        cookieString.split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { pair ->
            val idx = pair.indexOf('=')
            // An index above 0 skips pieces with no '=' or an empty name, such as "flag" or "=x".
            // Everything after the first '=' is the value, so "t=a=b" gives value "a=b".
            if (idx > 0) {
                arr.put(
                    JSONObject()
                        .put("name", pair.substring(0, idx))
                        .put("value", pair.substring(idx + 1))
                        .put("domain", JSONObject.NULL)
                        .put("path", JSONObject.NULL)
                        .put("expires", JSONObject.NULL)
                        .put("httpOnly", JSONObject.NULL)
                        .put("secure", JSONObject.NULL)
                        .put("sameSite", JSONObject.NULL)
                )
            }
        }
        return arr.toString()
    }

    /**
     * Blocks for the oldest queued page message and removes it (first in, first out). Returns the
     * text "null" for a missing session, a timeout or a session closed while waiting.
     */
    @JvmStatic
    fun waitMessage(sessionId: String, timeoutMs: Long): String {
        val session = sessions[sessionId] ?: return "null"
        // The deadline is fixed once. Each wakeup waits only the time left, so spurious or
        // unrelated wakeups do not stretch the total wait.
        val deadline = System.currentTimeMillis() + timeoutMs.coerceAtLeast(1L)
        synchronized(session.bridgeLock) {
            while (session.bridgeEvents.isEmpty()) {
                val remaining = deadline - System.currentTimeMillis()
                // The identity check ends the wait when `close` has removed this session. `close`
                // also clears the queue and calls `notifyAll`.
                if (remaining <= 0L || sessions[sessionId] !== session) return "null"
                (session.bridgeLock as java.lang.Object).wait(remaining)
            }
            return session.bridgeEvents.removeAt(0).toString()
        }
    }

    @JvmStatic
    fun drainMessages(sessionId: String): String {
        val session = sessions[sessionId] ?: return "[]"
        synchronized(session.bridgeLock) {
            val arr = JSONArray()
            for (event in session.bridgeEvents) arr.put(event)
            session.bridgeEvents.clear()
            return arr.toString()
        }
    }

    @JvmStatic
    fun respondMessage(sessionId: String, requestId: String, ok: Boolean, valueJson: String): String? {
        val waiterKey = bridgeKey(sessionId, requestId)
        val waiter = pendingBridgeResponses.remove(waiterKey)
            ?: return "浏览器消息响应等待项不存在或已超时: $requestId"
        waiter.ok = ok
        // The reply is parsed into a JSON value before the latch is released, because
        // `pageMessage` returns it as soon as `await` returns.
        waiter.value = parseJsonValue(valueJson)
        waiter.latch.countDown()
        return null
    }

    @JvmStatic
    fun setMuted(sessionId: String, muted: Boolean): String? {
        val session = sessions[sessionId] ?: return "浏览器会话不存在或已关闭: $sessionId"
        session.muted = muted
        return runOnUiThreadSync(session.webView, 10_000L) {
            session.webView.evaluateJavascript(
                """
                (function(){
                  window.__legadoMuted = ${if (muted) "true" else "false"};
                  try {
                    document.querySelectorAll('video,audio').forEach(function(el){
                      try { el.muted = window.__legadoMuted; } catch(e) {}
                    });
                  } catch(e) {}
                })();
        """.trimIndent(), null
            )
            null
        }
    }

    @JvmStatic
    fun onRequest(sessionId: String, optionsJson: String): String? {
        val session = sessions[sessionId] ?: return "浏览器会话不存在或已关闭: $sessionId"
        return try {
            session.interceptConfig = parseInterceptConfig(optionsJson)
            synchronized(session.requestLock) { session.requestEvents.clear() }
            null
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
    }

    @JvmStatic
    fun offRequest(sessionId: String): String? {
        sessions[sessionId]?.let { session ->
            session.interceptConfig = null
            synchronized(session.requestLock) { session.requestEvents.clear() }
        }
        return null
    }

    @JvmStatic
    fun drainRequests(sessionId: String): String {
        val session = sessions[sessionId] ?: return "[]"
        synchronized(session.requestLock) {
            val arr = JSONArray()
            for (event in session.requestEvents) arr.put(event)
            session.requestEvents.clear()
            return arr.toString()
        }
    }

    @JvmStatic
    fun close(sessionId: String): String? {
        val session = sessions.remove(sessionId) ?: return null
        synchronized(session.bridgeLock) {
            session.bridgeEvents.clear()
            (session.bridgeLock as java.lang.Object).notifyAll()
        }
        val closedMessage = "浏览器会话不存在或已关闭: $sessionId"
        // Set before the countdown so the woken `navigate` returns this message.
        session.navError = closedMessage
        session.navLatch?.countDown()
        pendingEvals.values.filter { it.sessionId == sessionId }.forEach { waiter ->
            waiter.payload = errorEnvelope(closedMessage)
            waiter.latch.countDown()
        }
        // The overlay is detached from its parent before the web view is stopped and destroyed.
        return runOnUiThreadSync(session.container, 10_000L) {
            val root = session.container.parent as? ViewGroup
            root?.removeView(session.container)
            session.webView.stopLoading()
            session.webView.removeAllViews()
            session.webView.destroy()
            null
        }
    }

    @JvmStatic
    fun closeAll(): String? {
        // The ids are copied first, because `close` removes entries from the map being walked.
        val keys = sessions.keys.toList()
        for (sessionId in keys) {
            close(sessionId)
        }
        return null
    }

    @JvmStatic
    fun clearData(): String? {
        closeAll()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        WebView.clearClientCertPreferences(null)
        return null
    }

    @JvmStatic
    fun setCookie(url: String, cookie: String): String? {
        if (url.isBlank()) return "Cookie URL 不能为空"
        if (cookie.isBlank()) return "Cookie 内容不能为空"
        CookieManager.getInstance().setCookie(url, cookie)
        CookieManager.getInstance().flush()
        return null
    }

    /**
     * Records an event only while interception is on. Only events of type "response" are filtered
     * by URL and content type; other types are kept regardless. When `captureBody` is off, both
     * body fields are removed first.
     */
    fun enqueueRequestEvent(session: ProbeSession, event: JSONObject) {
        val cfg = session.interceptConfig ?: return
        val url = event.optString("url")
        val headers = event.optJSONObject("responseHeaders")
        // Header names from `responseHeaders` are lowercase. `optString` returns "" for a missing
        // key, so the capitalised name is tried next, then "" is used.
        val contentType = headers?.optString("content-type")
            ?.ifEmpty { headers.optString("Content-Type") }
            ?: ""
        val isResponse = event.optString("type") == "response"
        if (isResponse && !matchesResponse(cfg, url, contentType)) return
        if (!cfg.captureBody) {
            event.remove("requestBody")
            event.remove("responseBody")
        }
        synchronized(session.requestLock) {
            session.requestEvents.add(event)
        }
    }

    fun matchesUrl(config: InterceptConfig, url: String): Boolean {
        return config.urlRegex?.containsMatchIn(url) ?: true
    }

    // A load of about:blank only finishes a navigation that expected about:blank (or none).
    fun shouldFinishNavigation(expectedUrl: String?, url: String?): Boolean {
        return url != "about:blank" || expectedUrl == null || expectedUrl == "about:blank"
    }

    /**
     * Fetches a GET or HEAD http(s) request itself, records the response as an event and hands the
     * body back to the web view. Null tells the caller to let the web view load it: other methods,
     * other schemes, a URL that will not open, or any exception.
     */
    fun proxyRequestIfNeeded(
        session: ProbeSession,
        config: InterceptConfig,
        url: String,
        method: String,
        requestHeaders: Map<String, String>,
    ): WebResourceResponse? {
        if (!method.equals("GET", ignoreCase = true) && !method.equals("HEAD", ignoreCase = true)) return null
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            return null
        }

        val conn = runCatching { URL(url).openConnection() as HttpURLConnection }.getOrNull() ?: return null
        return try {
            conn.instanceFollowRedirects = true
            conn.requestMethod = method.uppercase()
            conn.connectTimeout = 15_000
            conn.readTimeout = 20_000
            for ((name, value) in requestHeaders) {
                if (shouldForwardRequestHeader(name) && value.isNotBlank()) {
                    conn.setRequestProperty(name, value)
                }
            }
            // The session's user agent fills in only when the page sent none.
            if (conn.getRequestProperty("User-Agent").isNullOrBlank() && session.userAgent.isNotBlank()) {
                conn.setRequestProperty("User-Agent", session.userAgent)
            }
            if (conn.getRequestProperty("Accept").isNullOrBlank()) {
                conn.setRequestProperty("Accept", "*/*")
            }
            if (conn.getRequestProperty("Referer").isNullOrBlank()) {
                // With no Referer from the page, the session's current URL is used, but only when
                // it is http or https.
                session.currentUrl.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }?.let { referer ->
                    conn.setRequestProperty("Referer", referer)
                }
            }
            // Playlist URLs containing "m3u8" get an Origin derived from the current page when
            // none was sent.
            if (url.contains("m3u8", ignoreCase = true) && conn.getRequestProperty("Origin").isNullOrBlank()) {
                originFromUrl(session.currentUrl)?.let { origin -> conn.setRequestProperty("Origin", origin) }
            }
            // Cookies come from the shared `CookieManager`, because this connection does not share
            // the web view's cookie handling.
            CookieManager.getInstance().getCookie(url)?.let { cookieString ->
                if (cookieString.isNotBlank()) conn.setRequestProperty("Cookie", cookieString)
            }
            // Identity encoding keeps the body uncompressed. That is why the encoding and length
            // headers are removed before the response goes back to the web view.
            conn.setRequestProperty("Accept-Encoding", "identity")

            // `WebResourceResponse` rejects status codes outside 100–599. A -1 from a bad response
            // becomes 100.
            val status = conn.responseCode.coerceIn(100, 599)
            // The URL after redirects, used for stored cookies and the recorded event.
            val finalUrl = conn.url?.toString()?.takeIf { it.isNotBlank() } ?: url
            val responseHeaders = responseHeaders(conn)
            // The web view ignores Set-Cookie on a response that it did not load itself.
            conn.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }.values.flatten()
                .forEach { cookie -> CookieManager.getInstance().setCookie(finalUrl, cookie) }
            val contentType = responseHeaders["content-type"] ?: conn.contentType ?: ""
            // HEAD has no body. For 400 and above, the body comes from `errorStream`, which can be
            // null and is then treated as empty.
            val stream = when {
                method.equals("HEAD", ignoreCase = true) -> null
                status >= 400 -> conn.errorStream
                else -> conn.inputStream
            }
            // The body is buffered in memory only when capture is on and the response looks like
            // text. Otherwise it is streamed straight through.
            val textBytes = if (!config.captureBody || !isTextBody(url, contentType)) {
                null
            } else if (stream == null) {
                ByteArray(0)
            } else {
                // `available()` is only a hint. The buffer starts at 8192 bytes at least and grows
                // as needed.
                val sizeHint = stream.available()
                val out = ByteArrayOutputStream(maxOf(8192, sizeHint))
                val buffer = ByteArray(8192)
                stream.use { input ->
                    var read = input.read(buffer)
                    while (read >= 0) {
                        out.write(buffer, 0, read)
                        read = input.read(buffer)
                    }
                }
                out.toByteArray()
            }
            // Decoded with the charset from the header, or UTF-8 when the header has none or names
            // an unknown charset.
            val textBody = textBytes?.toString(charsetFromContentType(contentType))
            enqueueRequestEvent(
                session,
                JSONObject()
                    .put("sessionId", session.id)
                    .put("type", "response")
                    .put("url", finalUrl)
                    .put("method", method.uppercase())
                    .put("resourceType", "native")
                    .put("requestHeaders", JSONObject(requestHeaders))
                    .put("requestBody", JSONObject.NULL)
                    .put("status", status)
                    .put("responseHeaders", JSONObject(responseHeaders))
                    .put("responseBody", textBody ?: JSONObject.NULL)
            )

            // Encoding, length and transfer headers are dropped because the body is passed on as
            // plain bytes whose length can differ from the origin's headers.
            val responseHeadersForWeb = LinkedHashMap<String, String>()
            for ((name, value) in responseHeaders) {
                val lower = name.lowercase()
                if (lower != "content-encoding" && lower != "content-length" && lower != "transfer-encoding") {
                    responseHeadersForWeb[name] = value
                }
            }
            // Buffered bodies disconnect at once. A streamed body disconnects when the web view
            // closes it. No body gives an empty stream.
            val finalStream = when {
                textBytes != null -> {
                    conn.disconnect()
                    ByteArrayInputStream(textBytes)
                }
                stream != null -> DisconnectingInputStream(stream, conn)
                else -> {
                    conn.disconnect()
                    ByteArrayInputStream(ByteArray(0))
                }
            }
            // `WebResourceResponse` rejects an empty reason phrase, so "OK" fills in for a missing
            // one.
            WebResourceResponse(
                mimeTypeFromContentType(contentType),
                charsetNameFromContentType(contentType),
                status,
                conn.responseMessage?.takeIf { it.isNotBlank() } ?: "OK",
                responseHeadersForWeb,
                finalStream,
            )
        } catch (_: Exception) {
            // Any failure, including reading the body or building the response, closes the
            // connection and lets the web view load the request itself.
            conn.disconnect()
            null
        }
    }

    /**
     * A response event is kept only when both filters pass, with null filters counting as a match.
     */
    private fun matchesResponse(config: InterceptConfig, url: String, contentType: String): Boolean {
        return matchesUrl(config, url) && (config.contentTypeRegex?.containsMatchIn(contentType) ?: true)
    }

    /**
     * For example, "application/vnd.apple.mpegurl", "text/plain" and "application/json;
     * charset=utf-8" count as text. "image/png" counts as text only when the URL contains "m3u8".
     */
    private fun isTextBody(url: String, contentType: String): Boolean {
        val lowerUrl = url.lowercase()
        val lowerType = contentType.lowercase()
        return lowerUrl.contains("m3u8") ||
            lowerType.contains("mpegurl") ||
            lowerType.startsWith("text/") ||
            lowerType.contains("json") ||
            lowerType.contains("xml") ||
            lowerType.contains("html") ||
            lowerType.contains("javascript")
    }

    /**
     * These headers are left to `HttpURLConnection`. Accept-Encoding is set to identity afterwards
     * anyway.
     */
    private fun shouldForwardRequestHeader(name: String): Boolean {
        return when (name.lowercase()) {
            "content-length", "connection", "accept-encoding", "host" -> false
            else -> true
        }
    }

    /**
     * Header names are lowercased and repeated values joined with ", ". The null key that
     * `HttpURLConnection` uses for the status line is skipped.
     */
    private fun responseHeaders(conn: HttpURLConnection): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        for ((name, values) in conn.headerFields) {
            if (name != null && name.isNotBlank()) {
                headers[name.lowercase()] = (values ?: emptyList()).joinToString(", ")
            }
        }
        return headers
    }

    /**
     * For example, "text/html; charset=ISO-8859-1" gives "text/html". A blank header gives
     * "application/octet-stream".
     */
    private fun mimeTypeFromContentType(contentType: String): String {
        return contentType.substringBefore(';').trim().ifBlank { "application/octet-stream" }
    }

    /**
     * For example, "text/html; charset=ISO-8859-1" gives "ISO-8859-1". A missing or empty charset
     * parameter gives "utf-8".
     */
    private fun charsetNameFromContentType(contentType: String): String {
        return contentType.split(';')
            .map { it.trim() }
            .firstOrNull { it.startsWith("charset=", ignoreCase = true) }
            ?.substringAfter('=')
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: "utf-8"
    }

    /**
     * Unknown or malformed charset names fall back to UTF-8 instead of throwing.
     */
    private fun charsetFromContentType(contentType: String): Charset {
        return runCatching { Charset.forName(charsetNameFromContentType(contentType)) }
            .getOrDefault(Charsets.UTF_8)
    }

    private fun originFromUrl(url: String): String? {
        val parsed = runCatching { URL(url) }.getOrNull() ?: return null
        val protocol = parsed.protocol?.takeIf { it == "http" || it == "https" } ?: return null
        val host = parsed.host?.takeIf { it.isNotBlank() } ?: return null
        val port = parsed.port
        return if (port > 0 && port != parsed.defaultPort) "$protocol://$host:$port" else "$protocol://$host"
    }

    /**
     * Blank options mean no body capture and no filters. Invalid JSON throws, and `onRequest`
     * reports the exception.
     */
    private fun parseInterceptConfig(optionsJson: String): InterceptConfig {
        val options = if (optionsJson.isBlank()) JSONObject() else JSONObject(optionsJson)
        return InterceptConfig(
            options.optBoolean("captureBody", false),
            regexFromJson(options.opt("urlRegex")),
            regexFromJson(options.opt("contentTypeRegex")),
        )
    }

    // Accepts a plain pattern string or a { source, flags } object.
    private fun regexFromJson(value: Any?): Regex? {
        if (value == null || value == JSONObject.NULL) return null
        val pattern = when (value) {
            is String -> value.trim()
            is JSONObject -> {
                val source = value.optString("source").trim()
                if (source.isEmpty()) return null
                val flags = value.optString("flags")
                buildString {
                    if ('i' in flags) append("(?i)")
                    if ('m' in flags) append("(?m)")
                    if ('s' in flags) append("(?s)")
                    append(source)
                }
            }
            else -> return null
        }
        return if (pattern.isNotEmpty()) Regex(pattern) else null
    }

    /**
     * Bare primitives are wrapped in an object so `JSONObject` can parse them. For example, "42"
     * gives 42, "\"hi\"" gives "hi", and blank or "null" gives JSON null.
     */
    private fun parseJsonValue(valueJson: String): Any? {
        val text = valueJson.trim()
        if (text.isEmpty() || text == "null") return JSONObject.NULL
        return when (text.first()) {
            '{' -> JSONObject(text)
            '[' -> JSONArray(text)
            else -> JSONObject("{\"value\":$text}").opt("value")
        }
    }

    /**
     * Null or blank becomes "message". Longer types are cut to 128 characters.
     */
    private fun normalizeType(type: String?): String {
        val value = (type ?: "message").trim()
        if (value.isEmpty()) return "message"
        return value.take(128)
    }

    /**
     * `notifyAll` under the same lock wakes any `waitMessage` caller blocked on this session.
     */
    private fun queueBridgeMessage(session: ProbeSession, message: JSONObject) {
        message.put("sessionId", session.id)
        message.put("type", normalizeType(message.optString("type", "message")))
        synchronized(session.bridgeLock) {
            session.bridgeEvents.add(message)
            (session.bridgeLock as java.lang.Object).notifyAll()
        }
    }

    /**
     * Joins with ':', for example "s1" and "page-3" give "s1:page-3".
     */
    private fun bridgeKey(sessionId: String, requestId: String): String = "$sessionId:$requestId"

    /**
     * Gives {"ok":true,"value":...}, with Kotlin null mapped to JSON null.
     */
    private fun successEnvelope(value: Any?): String {
        return JSONObject().put("ok", true).put("value", value ?: JSONObject.NULL).toString()
    }

    /**
     * The error object has the same `name` and `message` fields that the eval script sends from
     * the page, so callers of `eval` can read one shape.
     */
    private fun errorEnvelope(message: String): String {
        return JSONObject()
            .put("ok", false)
            .put("error", JSONObject().put("name", "Error").put("message", message))
            .toString()
    }

    /**
     * Here `error` is a plain string, which the page runtime passes to `reject` as it is.
     */
    private fun bridgeErrorEnvelope(message: String): String {
        return JSONObject().put("ok", false).put("error", message).toString()
    }

    /**
     * `code` is placed verbatim as the body of an async function run with `this` bound to
     * `window`, so it can use `await` and `return` a value. Running it inside `then` turns a
     * synchronous throw into a rejection. The value is reduced before sending: undefined becomes
     * null, arrays are cut to 200 items, objects to 80 keys, and node text to 1000 characters. A
     * value repeated on its own ancestor path becomes "[Circular]". The ids are quoted with
     * `JSONObject.quote`.
     */
    private fun buildEvalScript(sessionId: String, evalId: String, code: String): String {
        return """
      (function() {
        var __sessionId = ${JSONObject.quote(sessionId)};
        var __evalId = ${JSONObject.quote(evalId)};
        function summarize(value, seen) {
          if (value === undefined || value === null) return null;
          var type = typeof value;
          if (type === 'string' || type === 'number' || type === 'boolean') return value;
          if (type === 'bigint') return value.toString();
          if (type === 'function') return '[Function ' + (value.name || 'anonymous') + ']';
          if (typeof Node !== 'undefined' && value instanceof Node) {
            return {
              type: 'Node',
              nodeName: value.nodeName,
              textContent: (value.textContent || '').slice(0, 1000)
            };
          }
          seen = seen || [];
          if (seen.indexOf(value) >= 0) return '[Circular]';
          seen.push(value);
          if (Array.isArray(value)) return value.slice(0, 200).map(function(item) {
            return summarize(item, seen.slice());
          });
          var out = {};
          Object.keys(value).slice(0, 80).forEach(function(key) {
            try { out[key] = summarize(value[key], seen.slice()); }
            catch (e) { out[key] = '[Unreadable]'; }
          });
          return out;
        }
        function send(payload) {
          try {
            window.__LegadoProbe.evalResult(__sessionId, __evalId, JSON.stringify(payload));
          } catch (e) {}
        }
        Promise.resolve()
          .then(function() { return (async function() {
            $code
          }).call(window); })
          .then(function(value) {
            send({ ok: true, value: summarize(value) });
          }, function(error) {
            send({
              ok: false,
              error: {
                name: error && error.name ? String(error.name) : 'Error',
                message: error && error.message ? String(error.message) : String(error),
                stack: error && error.stack ? String(error.stack).slice(0, 4000) : '',
                url: location.href
              }
            });
          });
      })();
    """.trimIndent()
    }

    /**
     * The muting part runs on every injection. The bridge and network parts run once per document,
     * guarded by `__legadoProbeRuntimeInstalled`. `legadoBridge` sends messages through
     * `pageMessage`. `__legadoBridgeFromBoa` runs handlers for a message's type, then '*'
     * handlers, and returns the last defined result. A handler that throws makes it reject only
     * for messages that expect a response. `__legadoProbeNetwork.snapshot` reports pending fetch
     * and XHR counts, which never drop below 0.
     */
    private fun buildProbeRuntimeScript(sessionId: String, muted: Boolean): String {
        return """
      (function(){
        window.__legadoMuted = ${if (muted) "true" else "false"};
        (function(){
          function muteEl(el) {
            try { if (el && 'muted' in el) el.muted = window.__legadoMuted; } catch(e) {}
          }
          try { document.querySelectorAll('video,audio').forEach(muteEl); } catch(e) {}
          document.addEventListener('play', function(e) { muteEl(e.target); }, true);
          if (window.HTMLMediaElement && window.HTMLMediaElement.prototype && !window.__legadoMutePatched) {
            window.__legadoMutePatched = true;
            var origPlay = window.HTMLMediaElement.prototype.play;
            window.HTMLMediaElement.prototype.play = function() {
              muteEl(this);
              return origPlay ? origPlay.apply(this, arguments) : Promise.resolve();
            };
          }
        })();

        if (window.__legadoProbeRuntimeInstalled) return;
        window.__legadoProbeRuntimeInstalled = true;
        var __sessionId = ${JSONObject.quote(sessionId)};
        var __bridgeHandlers = {};
        var __bridgeSeq = 1;

        function bridgeType(value) {
          value = String(value || 'message').trim();
          return value || 'message';
        }
        function invokeBridge(payload) {
          payload = payload || {};
          payload.sessionId = __sessionId;
          payload.type = bridgeType(payload.type || payload.event || payload.name);
          return new Promise(function(resolve, reject) {
            try {
              var raw = window.__LegadoProbe.pageMessage(__sessionId, JSON.stringify(payload));
              var result = JSON.parse(raw || '{"ok":true,"value":null}');
              if (result.ok) resolve(result.value === undefined ? null : result.value);
              else reject(result.error || '浏览器消息处理失败');
            } catch(e) {
              reject(e);
            }
          });
        }
        async function dispatchBridgeMessage(message) {
          message = message || {};
          message.sessionId = message.sessionId || __sessionId;
          message.type = bridgeType(message.type || message.event || message.name);
          try { window.dispatchEvent(new CustomEvent('legado:message', { detail: message })); } catch(e) {}
          var list = (__bridgeHandlers[message.type] || []).concat(__bridgeHandlers['*'] || []);
          var last = null;
          for (var i = 0; i < list.length; i++) {
            try {
              var value = list[i](message.data, message);
              if (value && typeof value.then === 'function') value = await value;
              if (value !== undefined) last = value;
            } catch (e) {
              if (message.expectsResponse) throw e;
              try { console.error('[legado.browser] message handler failed', e); } catch(_) {}
            }
          }
          return last;
        }
        window.__legadoBridgeFromBoa = dispatchBridgeMessage;
        window.legadoBridge = window.legadoBridge || {};
        window.legadoBridge.on = function(type, handler) {
          type = bridgeType(type);
          if (typeof handler !== 'function') throw new Error('handler must be a function');
          (__bridgeHandlers[type] || (__bridgeHandlers[type] = [])).push(handler);
          return function() { window.legadoBridge.off(type, handler); };
        };
        window.legadoBridge.onMessage = function(handler) { return window.legadoBridge.on('*', handler); };
        window.legadoBridge.off = function(type, handler) {
          type = bridgeType(type);
          if (!handler) { delete __bridgeHandlers[type]; return; }
          var list = __bridgeHandlers[type] || [];
          __bridgeHandlers[type] = list.filter(function(fn) { return fn !== handler; });
        };
        window.legadoBridge.offMessage = function(handler) { return window.legadoBridge.off('*', handler); };
        window.legadoBridge.postMessage = function(type, data) {
          return invokeBridge({ type: type, data: data === undefined ? null : data, expectsResponse: false });
        };
        window.legadoBridge.requestHost = function(type, data, options) {
          options = options || {};
          return invokeBridge({
            type: type,
            data: data === undefined ? null : data,
            requestId: 'page-' + (__bridgeSeq++),
            expectsResponse: true,
            timeoutSecs: options.timeoutSecs || options.timeout,
            timeoutMs: options.timeoutMs
          });
        };
        window.legadoBridge.request = window.legadoBridge.requestHost;
        window.legadoBrowserBridge = window.legadoBridge;

        var state = { pending: 0, lastActivity: Date.now(), domContentLoaded: document.readyState !== 'loading' };
        function touch() { state.lastActivity = Date.now(); }
        function inc() { state.pending++; touch(); }
        function dec() { state.pending = Math.max(0, state.pending - 1); touch(); }
        window.__legadoProbeNetwork = {
          snapshot: function() {
            return { pending: state.pending, lastActivity: state.lastActivity, domContentLoaded: state.domContentLoaded, now: Date.now() };
          }
        };
        function reportDomReady() { state.domContentLoaded = true; touch(); }
        if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', reportDomReady, { once: true });
        else reportDomReady();

        if (window.fetch && !window.__legadoFetchPatched) {
          window.__legadoFetchPatched = true;
          var origFetch = window.fetch;
          window.fetch = function() {
            inc();
            var p;
            try { p = origFetch.apply(this, arguments); } catch(e) { dec(); throw e; }
            return Promise.resolve(p).then(function(response) { dec(); return response; }, function(error) { dec(); throw error; });
          };
        }

        if (window.XMLHttpRequest && window.XMLHttpRequest.prototype && !window.__legadoXhrPatched) {
          window.__legadoXhrPatched = true;
          var origSend = window.XMLHttpRequest.prototype.send;
          window.XMLHttpRequest.prototype.send = function() {
            inc();
            try { this.addEventListener('loadend', dec, { once: true }); } catch(e) {}
            try { return origSend.apply(this, arguments); } catch(e) { dec(); throw e; }
          };
        }
      })();
    """.trimIndent()
    }

    /**
     * The container always stays VISIBLE. When hidden it is hidden by alpha 0, the offset, no
     * clicks or focus, and a 1×1 panel, so the page keeps loading and running scripts. When shown,
     * the panel takes the session's requested size.
     */
    private fun applyVisibility(activity: Activity, session: ProbeSession, visible: Boolean) {
        session.container.visibility = View.VISIBLE
        session.container.alpha = if (visible) 1f else 0f
        session.container.translationX = if (visible) 0f else HIDDEN_OFFSET
        session.container.translationY = if (visible) 0f else HIDDEN_OFFSET
        session.container.isClickable = visible
        session.container.isFocusable = visible
        session.container.isFocusableInTouchMode = visible
        session.panel.layoutParams = if (visible) {
            popupPanelLayoutParams(activity, session.widthDp, session.heightDp)
        } else {
            FrameLayout.LayoutParams(1, 1)
        }
        session.webView.isFocusable = visible
        session.webView.isFocusableInTouchMode = visible
    }

    /**
     * Full screen when visible. When hidden, 1×1 at the top-left, so the container covers no
     * content.
     */
    private fun overlayLayoutParams(visible: Boolean): FrameLayout.LayoutParams {
        val size = if (visible) ViewGroup.LayoutParams.MATCH_PARENT else 1
        return FrameLayout.LayoutParams(size, size).apply {
            gravity = Gravity.TOP or Gravity.START
        }
    }

    /**
     * For example, at density 2 on a 1080×2000 screen with a 50 px status bar: margin 24, top
     * margin 74, minimum 360×440 px, maximum 1032×1902 px. A 400×300 dp request gives 800×600 px,
     * and 800 dp wide is clamped to 1032. A null or non-positive request gives MATCH_PARENT.
     */
    private fun popupPanelLayoutParams(
        activity: Activity,
        requestedWidthDp: Int? = null,
        requestedHeightDp: Int? = null,
    ): FrameLayout.LayoutParams {
        val margin = dp(activity, 12)
        val topMargin = statusBarHeight(activity) + margin
        val metrics = activity.resources.displayMetrics
        val minWidth = dp(activity, 180)
        val minHeight = dp(activity, 220)
        // `coerceAtLeast` keeps each maximum at or above its minimum, because `coerceIn` throws on
        // an empty range.
        val maxWidth = (metrics.widthPixels - margin * 2).coerceAtLeast(minWidth)
        val maxHeight = (metrics.heightPixels - topMargin - margin).coerceAtLeast(minHeight)
        val requestedWidth = requestedWidthDp?.takeIf { it > 0 }?.let { dp(activity, it) }
        val requestedHeight = requestedHeightDp?.takeIf { it > 0 }?.let { dp(activity, it) }
        val width = requestedWidth?.let { it.coerceIn(minWidth, maxWidth) } ?: ViewGroup.LayoutParams.MATCH_PARENT
        val height = requestedHeight?.let {
            it.coerceIn(minHeight, maxHeight)
        } ?: ViewGroup.LayoutParams.MATCH_PARENT
        return FrameLayout.LayoutParams(width, height).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            leftMargin = margin
            rightMargin = margin
            this.topMargin = topMargin
            bottomMargin = margin
        }
    }

    /**
     * Reads the platform's status bar height dimension. Gives 0 when the resource does not exist.
     */
    private fun statusBarHeight(activity: Activity): Int {
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun popupBackground(activity: Activity): GradientDrawable {
        return GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp(activity, 8).toFloat()
            setStroke(1, Color.rgb(203, 213, 225))
        }
    }

    /**
     * Header row with a bold title that fills the width and a tappable label at the end.
     */
    private fun titleBar(activity: Activity, sessionId: String): View {
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.HORIZONTAL
        box.gravity = Gravity.CENTER_VERTICAL
        box.setPadding(dp(activity, 14), 0, dp(activity, 8), 0)
        box.setBackgroundColor(Color.rgb(248, 250, 252))
        val title = TextView(activity)
        title.text = "浏览器探测"
        title.setTextColor(Color.rgb(15, 23, 42))
        title.textSize = 15f
        title.typeface = Typeface.DEFAULT_BOLD
        title.gravity = Gravity.CENTER_VERTICAL
        val close = TextView(activity)
        close.text = "关闭"
        close.setTextColor(Color.rgb(37, 99, 235))
        close.textSize = 14f
        close.gravity = Gravity.CENTER
        close.setPadding(dp(activity, 12), 0, dp(activity, 12), 0)
        // Tapping hides the session rather than closing it, so the session and its page stay
        // alive.
        close.setOnClickListener {
            hide(sessionId)
        }
        box.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        box.addView(close, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return box
    }

    /**
     * Truncates toward zero. For example, 12 dp at density 2.625 gives 31.5, which becomes 31 px.
     */
    private fun dp(activity: Activity, value: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            activity.resources.displayMetrics
        ).toInt()
    }

    /**
     * Does nothing when the WebView feature is missing. Any exception from adding the script is
     * swallowed. The "*" rule applies the script to every origin and frame.
     */
    private fun installDocumentStartRuntime(webView: WebView, sessionId: String, muted: Boolean) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return
        runCatching {
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                buildProbeRuntimeScript(sessionId, muted),
                setOf("*"),
            )
        }
    }

    /**
     * Finds the Activity from the view's context. A context that is not an Activity returns an
     * error message.
     */
    private fun runOnUiThreadSync(
        view: View,
        timeoutMs: Long,
        block: () -> String?,
    ): String? {
        val activity = view.context as? Activity
            ?: return "无法获取 Android Activity"
        return runOnUiThreadSync(activity, timeoutMs, block)
    }

    // Runs block on the UI thread and waits; returns its error message, or null on success.
    private fun runOnUiThreadSync(
        activity: Activity,
        timeoutMs: Long,
        block: () -> String?,
    ): String? {
        // On the main thread the block runs inline. Posting and then waiting would block the very
        // thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return runCatching(block).getOrElse { it.message ?: it.toString() }
        }
        val latch = CountDownLatch(1)
        // The block writes `error` on the UI thread. The latch countdown makes that write visible
        // here once `await` returns true.
        var error: String? = null
        activity.runOnUiThread {
            error = runCatching(block).getOrElse { it.message ?: it.toString() }
            latch.countDown()
        }
        // On timeout the posted block is not cancelled and may still run later.
        return if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            error
        } else {
            "Android UI 线程调度超时"
        }
    }

}
