/*
 * Asks the server whether the locally stored session is still accepted. It sends the session-sync
 * request with the best available Cookie header and reads the boolean "ok" field from the JSON
 * reply.
 */
package cl.elrivo.portal

import android.content.Context
import android.webkit.CookieManager
import org.json.JSONObject

object SessionValidator {
    /** False when the server denies the stored session; a network failure can't tell, so the session is kept. */
    fun hasRemoteSession(context: Context): Boolean {
        // Without a local PHPSESSID, no request is made.
        if (!SessionCookieStore.hasSession(context)) return false
        val base = MobileAuthApi.appBaseUrl(context).trimEnd('/')
        return try {
            val response = ElriVoHttp.request(
                context = context,
                url = "$base/index.php?page=mobile&action=session-sync",
                method = "GET",
                userAgentSuffix = "Android SessionCheck",
                cookieHeader = cookieHeader(context),
            )
            // A reported error keeps the session. A body that is not JSON or lacks "ok" yields
            // false, and a thrown exception also yields false.
            if (response.error != null) true
            else runCatching { JSONObject(response.body).optBoolean("ok", false) }.getOrDefault(false)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Prefers a WebView header that contains PHPSESSID. For a base URL ending in "/", the first
     * and third candidates are identical and distinct leaves two. Otherwise it falls back to the
     * stored pairs joined as "a=1; b=2".
     */
    private fun cookieHeader(context: Context): String {
        val baseUrl = MobileAuthApi.appBaseUrl(context)
        val cookieManager = CookieManager.getInstance()
        val urls = listOf(
            baseUrl,
            "${baseUrl}index.php",
            "${baseUrl.trimEnd('/')}/",
        ).distinct()
        for (url in urls) {
            val cookie = cookieManager.getCookie(url)
            if (!cookie.isNullOrBlank() && cookie.contains("PHPSESSID=", ignoreCase = true)) {
                return cookie
            }
        }
        return SessionCookieStore.getCookies(context)
            .mapNotNull { it.split(";", limit = 2).firstOrNull()?.trim() }
            .filter { it.isNotBlank() }
            .joinToString("; ")
    }
}
