/*
 * Submits a portal form from native code as a POST and returns either a URL for the page to load
 * next or a message for the user. submit first syncs WebView cookies for the base URL. It then
 * needs a stored session and a fresh CSRF token, which is sent both as the csrf_token field and as
 * a header. Absolute actions must point at a portal host, and relative ones are made absolute.
 * Redirects are not followed: a 3xx Location, or the endpoint itself on 2xx, becomes the navigate
 * URL with a cache-busting parameter.
 */
package cl.elrivo.portal

import android.content.Context
import java.net.URI
import java.net.URLEncoder
import org.json.JSONObject

object NativePortalFormSubmitter {

    sealed class Result {
        data class Success(val navigateUrl: String) : Result()
        data class Error(val message: String) : Result()
    }

    fun submit(context: Context, actionUrl: String, fieldsJson: String): Result {
        val baseUrl = MobileAuthApi.appBaseUrl(context)
        // Runs before hasSession so the check sees whatever the sync has stored.
        NativeHttpSession.syncFromWebView(context, baseUrl)
        if (!SessionCookieStore.hasSession(context)) {
            return Result.Error("Sin sesión activa. Cierra sesión e ingresa de nuevo.")
        }
        val csrf = NativeHttpSession.freshCsrf(context)
        if (csrf.isNullOrBlank()) {
            return Result.Error("Token de seguridad inválido. Cierra sesión e ingresa de nuevo.")
        }
        val fields = parseFields(fieldsJson)
        // Overwrites any csrf_token that came in fieldsJson with the fresh value.
        fields["csrf_token"] = csrf

        val action = actionUrl.trim()
        val isAbsolute = action.startsWith("http://", ignoreCase = true) ||
            action.startsWith("https://", ignoreCase = true)
        // Relative actions skip this host check and are resolved by absoluteUrl below.
        if (isAbsolute && !isPortalUrl(action, baseUrl)) {
            return Result.Error("URL de formulario inválida.")
        }
        val endpoint = MobileAuthApi.absoluteUrl(context, action)
        if (endpoint.isBlank()) {
            return Result.Error("URL de formulario inválida.")
        }

        return try {
            val body = encodeForm(fields)
            val response = ElriVoHttp.request(
                context = context,
                url = endpoint,
                method = "POST",
                body = body,
                bodyType = ElriVoHttp.BodyType.FORM,
                userAgentSuffix = "Android Native",
                cookieHeader = NativeHttpSession.cookieHeader(context, baseUrl),
                extraHeaders = mapOf("X-ElriVo-Csrf" to csrf),
                followRedirects = false,
                accept = "text/html,application/xhtml+xml,application/json",
            )
            // Applied before the status is examined, so refreshed cookies persist even when an
            // error is returned.
            NativeHttpSession.applyResponseCookies(context, response.setCookies)

            when (response.code) {
                in 300..399 -> {
                    val location = response.location?.trim().orEmpty()
                    if (location.isBlank()) {
                        Result.Error("No fue posible completar la acción.")
                    } else {
                        // A relative Location is made absolute before the cache-busting parameter
                        // is added.
                        Result.Success(navigateUrl = bustCacheUrl(MobileAuthApi.absoluteUrl(context, location)))
                    }
                }
                in 200..299 -> {
                    // With no redirect, the navigate URL is the form's own action endpoint.
                    Result.Success(navigateUrl = bustCacheUrl(endpoint))
                }
                // A 403 is reported as a rejected security token, and the user is asked to log in
                // again.
                403 -> Result.Error("Token de seguridad inválido. Cierra sesión e ingresa de nuevo.")
                else -> Result.Error("No fue posible completar la acción.")
            }
        } catch (_: Exception) {
            Result.Error("Error de conexión. Intenta de nuevo.")
        }
    }

    /**
     * Blank or invalid JSON gives an empty map, and non-string values are stored in their text
     * form.
     */
    private fun parseFields(fieldsJson: String): LinkedHashMap<String, String> {
        val out = LinkedHashMap<String, String>()
        if (fieldsJson.isBlank()) return out
        val json = runCatching { JSONObject(fieldsJson) }.getOrNull() ?: return out
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            out[key] = json.optString(key, "")
        }
        return out
    }

    /**
     * Builds form data in insertion order, with '&' only between entries and spaces encoded as
     * '+'.
     */
    private fun encodeForm(fields: Map<String, String>): String {
        val sb = StringBuilder()
        fields.entries.forEachIndexed { index, (key, value) ->
            if (index > 0) sb.append('&')
            sb.append(URLEncoder.encode(key, "UTF-8"))
            sb.append('=')
            sb.append(URLEncoder.encode(value, "UTF-8"))
        }
        return sb.toString()
    }

    private fun isPortalUrl(url: String, baseUrl: String): Boolean {
        val host = runCatching { URI(url).host }.getOrNull()?.lowercase() ?: return false
        val baseHost = runCatching { URI(baseUrl).host }.getOrNull()?.lowercase()
        return host == baseHost || host == "elrivo.cl"
    }

    private fun bustCacheUrl(url: String): String {
        val sep = if (url.contains("?")) "&" else "?"
        return "$url${sep}_gpnc=${System.currentTimeMillis()}"
    }
}
