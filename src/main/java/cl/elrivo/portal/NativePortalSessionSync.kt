/*
 * Runs a script inside the WebView that fetches the portal's session-sync endpoint and writes the
 * returned CSRF token into a page global, every csrf_token input and every link that carries
 * csrf_token. Scripts are queued with webView.post, so they run on the WebView's thread even when
 * called from elsewhere. The USE_NATIVE_LOGIN flag gates only the two sync-after-load entry
 * points. The token that native code receives comes from NativeHttpSession.freshCsrf, not from the
 * page.
 */
package cl.elrivo.portal

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Sincroniza session-sync tras carga web (nativo tiene autoridad sobre sesión).
 */
object NativePortalSessionSync {

    /**
     * Does nothing unless native login is enabled; otherwise it only queues the sync script.
     */
    fun syncAfterPageLoad(context: Context, webView: WebView) {
        if (!BuildConfig.USE_NATIVE_LOGIN) return
        syncInWebView(webView)
    }

    /** Copia cookies desde el WebView y ejecuta el session-sync para refrescar el CSRF. */
    fun syncFromWebViewAndRefresh(context: Context, webView: WebView) {
        if (!BuildConfig.USE_NATIVE_LOGIN) return
        // Copying cookies into the store and flushing them both happen in this posted block,
        // before the script is evaluated.
        webView.post {
            SessionCookieStore.syncFromWebView(context, MobileAuthApi.appBaseUrl(context))
            CookieManager.getInstance().flush()
            webView.evaluateJavascript(SYNC_CSRF_JS, null)
        }
    }

    /**
     * The script is only queued, not awaited, so the returned token comes from NativeHttpSession
     * and may be fetched before the page runs its own sync.
     */
    fun fetchFreshCsrfBlocking(context: Context, webView: WebView): String? {
        webView.post {
            webView.evaluateJavascript(SYNC_CSRF_JS, null)
        }
        return NativeHttpSession.freshCsrf(context)
    }

    fun injectCsrf(webView: WebView, csrf: String) {
        // Backslashes are escaped first so the escapes added for quotes are not doubled, and
        // newlines are dropped because the value sits inside a single-quoted JS string; for
        // example, a'b becomes a\'b.
        val escaped = csrf.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "")
        webView.evaluateJavascript(
            """
            (function() {
                window.__elrivoPortalCsrf = '$escaped';
                document.querySelectorAll('input[name=csrf_token]').forEach(function(el) {
                    el.value = '$escaped';
                });
            })();
            """.trimIndent(),
            null,
        )
    }

    private fun syncInWebView(webView: WebView) {
        webView.post {
            webView.evaluateJavascript(SYNC_CSRF_JS, null)
        }
    }

    fun fetchCsrfToken(context: Context): String? =
        NativeHttpSession.freshCsrf(context)

    /**
     * Ignores any reply without ok and csrf_token, rewrites links to path plus query plus hash
     * (which drops their origin), and swallows every error.
     */
    private const val SYNC_CSRF_JS = """
(function() {
    try {
        var url = new URL('index.php?page=mobile&action=session-sync', window.location.href).href;
        fetch(url, {
            method: 'GET',
            credentials: 'same-origin',
            headers: { 'Accept': 'application/json', 'X-ElriVo-App': '1' }
        }).then(function(r) { return r.json(); })
        .then(function(data) {
            if (!data || !data.ok || !data.csrf_token) return;
            window.__elrivoPortalCsrf = data.csrf_token;
            document.querySelectorAll('input[name=csrf_token]').forEach(function(el) {
                el.value = data.csrf_token;
            });
            document.querySelectorAll('a[href*="csrf_token="]').forEach(function(link) {
                try {
                    var u = new URL(link.getAttribute('href'), window.location.href);
                    u.searchParams.set('csrf_token', data.csrf_token);
                    link.setAttribute('href', u.pathname + u.search + u.hash);
                } catch (e) {}
            });
        }).catch(function() {});
    } catch (e) {}
})();
"""
}
