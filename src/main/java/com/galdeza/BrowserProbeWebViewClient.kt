/*
 * Connects WebView navigation, TLS and request callbacks to a shared probe session. Page start and
 * page finish both record the current URL and inject the runtime script again. A finished page
 * releases the session's navigation latch only when BrowserProbeHost.shouldFinishNavigation
 * accepts it. A TLS failure either proceeds, or cancels and wakes the waiter with an error.
 * Requests that match the session's intercept config are reported as events and then handed to the
 * proxy.
 */
package com.galdeza

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import org.json.JSONObject

internal class BrowserProbeWebViewClient(
    private val session: BrowserProbeHost.ProbeSession,
    private val ignoreTlsErrors: Boolean
) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        session.currentUrl = url
        BrowserProbeHost.injectRuntime(view, session)
    }

    override fun onPageFinished(view: WebView, url: String) {
        session.currentUrl = url
        BrowserProbeHost.injectRuntime(view, session)
        val expectedNavUrl = session.expectedNavUrl
        if (session.navLatch != null && BrowserProbeHost.shouldFinishNavigation(
                expectedNavUrl,
                url
            )
        ) {
            session.navLatch?.countDown()
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // navError is written before the latch is counted down, so a waiter woken here can read
        // the failure. When errors are ignored, navError is cleared to null.
        session.navError = if (ignoreTlsErrors) null else error.toString()
        if (ignoreTlsErrors) {
            handler.proceed()
        } else {
            handler.cancel()
            session.navLatch?.countDown()
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Returning null lets the WebView load the request itself. This happens when no intercept
        // config is set or the URL does not match.
        val interceptConfig = session.interceptConfig ?: return null
        val url = request.url?.toString().orEmpty()
        if (!BrowserProbeHost.matchesUrl(interceptConfig, url)) {
            return null
        }

        val method = request.method ?: "GET"
        val headers = request.requestHeaders ?: emptyMap()
        // requestBody is always JSON null, because WebResourceRequest carries no body. A missing
        // method counts as GET and missing headers count as an empty map.
        BrowserProbeHost.enqueueRequestEvent(
            session,
            JSONObject()
                .put("sessionId", session.id)
                .put("type", "request")
                .put("url", url)
                .put("method", method)
                .put(
                    "resourceType",
                    if (request.isForMainFrame) {
                        "document"
                    } else {
                        "native"
                    }
                )
                .put("requestHeaders", JSONObject(headers))
                .put("requestBody", JSONObject.NULL)
        )

        return BrowserProbeHost.proxyRequestIfNeeded(session, interceptConfig, url, method, headers)
    }
}
