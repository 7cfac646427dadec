/*
 * Supplies the cookie header and CSRF token that native HTTP calls need in order to share the
 * WebView's login session. cookieHeader first asks CookieManager and then falls back to the saved
 * cookie lines. A result is accepted only if it carries a PHPSESSID. freshCsrf sends that header
 * to the session-sync endpoint and stores any token the server returns.
 */
package cl.elrivo.portal

import android.content.Context
import android.webkit.CookieManager
import org.json.JSONObject

/**
 * Sesión compartida entre el WebView y peticiones nativas.
 * Usa el mismo SessionCookieStore + CookieManager que el WebView.
 */
object NativeHttpSession {

    fun syncFromWebView(context: Context, baseUrl: String) {
        SessionCookieStore.syncFromWebView(context, baseUrl)
        // flush writes CookieManager's in-memory cookies to persistent storage.
        CookieManager.getInstance().flush()
    }

    fun cookieHeader(context: Context, baseUrl: String): String {
        val manager = CookieManager.getInstance()
        // URL variants are tried because cookies can be path-scoped. For a base ending in "/app/",
        // the list is that URL plus ".../app/index.php", and distinct drops the third entry
        // because it matches the first. For a base without a trailing slash, the third entry adds
        // one.
        val urls = listOf(baseUrl, baseUrl + "index.php", baseUrl.trimEnd('/') + "/").distinct()
        for (url in urls) {
            val cookie = manager.getCookie(url)
            // The first URL whose cookie string contains PHPSESSID, in any case, wins.
            if (!cookie.isNullOrBlank() && cookie.contains("PHPSESSID=", ignoreCase = true)) {
                return cookie
            }
        }
        val stored = SessionCookieStore.getCookies(context)
        // Each stored line is cut at its first ";" to keep only name=value, and blank pairs are
        // dropped, so "PHPSESSID=ab; path=/" becomes "PHPSESSID=ab".
        val pairs = stored.mapNotNull { line ->
            line.split(";", limit = 2).firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
        }
        val merged = pairs.joinToString("; ")
        // Returns an empty string, never null, when no session cookie is found.
        return merged.takeIf { it.contains("PHPSESSID=", ignoreCase = true) }.orEmpty()
    }

    fun applyResponseCookies(context: Context, cookies: List<String>?) {
        if (cookies.isNullOrEmpty()) return
        SessionCookieStore.saveCookies(context, cookies, true)
    }

    /** Pide al servidor (session-sync) el CSRF vigente y lo guarda; si no responde, queda el guardado. */
    fun freshCsrf(context: Context): String? {
        val baseUrl = MobileAuthApi.appBaseUrl(context)
        val response = ElriVoHttp.request(
            context = context,
            url = "${baseUrl}index.php?page=mobile&action=session-sync",
            method = "GET",
            cookieHeader = cookieHeader(context, baseUrl),
        )
        // A body that is not JSON, or has no ok=true, leaves the stored token as it was; the
        // return value is then whatever was stored before, possibly null.
        runCatching { JSONObject(response.body) }.getOrNull()
            ?.takeIf { it.optBoolean("ok", false) }
            ?.let { SessionCookieStore.saveCsrfToken(context, it.optString("csrf_token")) }
        return SessionCookieStore.getCsrfToken(context)
    }
}
