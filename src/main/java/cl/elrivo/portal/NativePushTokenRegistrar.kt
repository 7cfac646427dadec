/*
 * Posts a push token to the portal's register-push-token endpoint on a background thread, and only
 * when FCM is enabled, the last role is "portal" and a stored session exists. Cookies for the
 * request come from the WebView's CookieManager and fall back to SessionCookieStore. Any
 * Set-Cookie reply is saved back with applyToManager = true. The callback receives the server's ok
 * flag, or false on any failure.
 */
package cl.elrivo.portal

import android.content.Context
import android.webkit.CookieManager
import kotlin.concurrent.thread
import org.json.JSONObject

object NativePushTokenRegistrar {

    /**
     * Each failed precondition invokes the callback synchronously on the caller's thread, while
     * the network result is delivered on the worker thread.
     */
    fun register(context: Context, token: String, callback: ((Boolean) -> Unit)? = null) {
        if (!BuildConfig.FCM_ENABLED) {
            callback?.invoke(false)
            return
        }
        if (SessionCookieStore.getLastRole(context) != "portal") {
            callback?.invoke(false)
            return
        }
        if (!SessionCookieStore.hasSession(context)) {
            callback?.invoke(false)
            return
        }
        thread {
            val ok = postToken(context, token)
            callback?.invoke(ok)
        }
    }

    private fun postToken(context: Context, token: String): Boolean {
        val baseUrl = MobileAuthApi.appBaseUrl(context)
        val endpoint = "${baseUrl}index.php?page=mobile&action=register-push-token"
        return try {
            val body = JSONObject()
                .put("token", token)
                .put("platform", "android")
                .put("app_version", BuildConfig.VERSION_NAME)
                .toString()

            val response = ElriVoHttp.request(
                context,
                url = endpoint,
                method = "POST",
                body = body,
                bodyType = ElriVoHttp.BodyType.JSON,
                userAgentSuffix = "Android Native",
                cookieHeader = cookieHeader(context, baseUrl),
            )
            // A non-2xx status returns false without parsing, and a non-JSON body throws into the
            // catch.
            if (response.code !in 200..299) return false
            val json = JSONObject(response.body)
            // Cookies are saved only after the body parses as JSON, so a 2xx reply with a non-JSON
            // body discards them.
            if (response.setCookies.isNotEmpty()) {
                SessionCookieStore.saveCookies(context, response.setCookies, applyToManager = true)
            }
            // A reply without an ok field counts as failure.
            json.optBoolean("ok", false)
        } catch (_: Exception) {
            false
        }
    }

    /** Cookies del WebView; si no hay, las guardadas en SessionCookieStore. */
    private fun cookieHeader(context: Context, baseUrl: String): String {
        val cookieManager = CookieManager.getInstance()
        // distinct removes the fixed URL when baseUrl already equals it, and the first URL with
        // non-blank cookies wins.
        val urls = listOf(baseUrl, "${baseUrl}index.php", "https://elrivo.cl/app/").distinct()
        for (url in urls) {
            val value = cookieManager.getCookie(url)
            if (!value.isNullOrBlank()) return value
        }
        // Stored Set-Cookie strings are cut at the first semicolon to keep only name=value; for
        // example, "sid=abc; Path=/" becomes "sid=abc".
        return SessionCookieStore.getCookies(context)
            .mapNotNull { cookie -> cookie.split(";", limit = 2).firstOrNull()?.trim() }
            .filter { it.isNotBlank() }
            .joinToString("; ")
    }
}
