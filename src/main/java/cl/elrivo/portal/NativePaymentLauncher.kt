/*
 * Posts a payment form from native code and turns the server's answer into either a gateway URL to
 * open or a message to show the user. submit needs a stored session and a fresh CSRF token. It
 * adds the token to the fields parsed from JSON and resolves the action to an endpoint on a portal
 * host. It then sends a form POST with redirects disabled. Returned cookies are saved before the
 * reply is read. A JSON body with ok and a gateway redirect is used first, then a 3xx Location
 * pointing at a gateway, and anything else becomes an error.
 */
package cl.elrivo.portal

import android.content.Context
import android.webkit.CookieManager
import java.net.URI
import java.net.URLEncoder
import org.json.JSONObject

object NativePaymentLauncher {

    /**
     * Outcome of submit: Redirect carries a gateway URL to open, and Error carries a Spanish
     * message ready to display.
     */
    sealed class Result {
        data class Redirect(val url: String) : Result()
        data class Error(val message: String) : Result()
    }

    fun submit(context: Context, actionUrl: String, fieldsJson: String): Result {
        if (!SessionCookieStore.hasSession(context)) {
            return Result.Error("Sin sesión activa. Cierra sesión e ingresa de nuevo.")
        }
        val csrf = NativeHttpSession.freshCsrf(context)
        if (csrf.isNullOrBlank()) {
            return Result.Error("No fue posible validar la sesión. Cierra sesión e ingresa de nuevo.")
        }
        val fields = parseFields(fieldsJson)
        // Set after parsing, so a csrf_token supplied in fieldsJson is replaced by the fresh one
        // rather than posted twice.
        fields["csrf_token"] = csrf

        val baseUrl = MobileAuthApi.appBaseUrl(context)
        val endpoint = resolveEndpoint(baseUrl, actionUrl.trim())
        // An empty endpoint means the action was absolute but its host was not a portal host.
        if (endpoint.isBlank()) {
            return Result.Error("URL de pago inválida.")
        }

        return try {
            val body = encodeForm(fields)
            // Redirects are not followed, so a 3xx Location can be checked below instead of being
            // loaded by the HTTP client.
            val response = ElriVoHttp.request(
                context = context,
                url = endpoint,
                method = "POST",
                body = body,
                bodyType = ElriVoHttp.BodyType.FORM,
                userAgentSuffix = "Android Native",
                cookieHeader = cookieHeader(context, baseUrl),
                followRedirects = false,
            )
            // Cookies are stored before the body is examined, so a refreshed session survives even
            // when the result is an error.
            if (response.setCookies.isNotEmpty()) {
                SessionCookieStore.saveCookies(context, response.setCookies, applyToManager = true)
            }
            val raw = response.body
            if (raw.isNotBlank()) {
                val json = runCatching { JSONObject(raw) }.getOrNull()
                if (json != null) {
                    if (json.optBoolean("ok", false)) {
                        val redirect = json.optString("redirect").trim()
                        if (redirect.isNotBlank() && isExternalPaymentUrl(redirect)) {
                            return Result.Redirect(redirect)
                        }
                        if (redirect.isNotBlank()) {
                            return Result.Error("No fue posible abrir la pasarela de pago.")
                        }
                    }
                    // Also reached when ok is false or missing, so a server-supplied error text is
                    // shown as is.
                    val err = json.optString("error").trim()
                    if (err.isNotBlank()) return Result.Error(err)
                }
            }
            // Only consulted when the body gave no decision, for example a 302 with an empty or
            // non-JSON body.
            if (response.code in 300..399) {
                val location = response.location?.trim().orEmpty()
                if (location.isNotBlank() && isExternalPaymentUrl(location)) {
                    return Result.Redirect(location)
                }
            }
            Result.Error("No fue posible iniciar el pago. Intenta de nuevo.")
        } catch (_: Exception) {
            Result.Error("Error de conexión al iniciar el pago.")
        }
    }

    /**
     * Values are read with optString, so non-string JSON values become their text form. Blank or
     * invalid JSON yields an empty map, leaving only the CSRF token to be posted.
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
     * Keys and values are encoded with spaces as '+', so {"a b":"x&y"} gives a+b=x%26y, and
     * entries are joined in insertion order.
     */
    private fun encodeForm(fields: Map<String, String>): String =
        fields.entries.joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }

    private fun resolveEndpoint(baseUrl: String, actionUrl: String): String {
        if (actionUrl.startsWith("http://", ignoreCase = true) ||
            actionUrl.startsWith("https://", ignoreCase = true)
        ) {
            return if (isPortalUrl(actionUrl, baseUrl)) actionUrl else ""
        }
        val base = baseUrl.trimEnd('/')
        // Root-relative paths are resolved against the portal host, not the app base URL.
        return when {
            actionUrl.startsWith("/") -> "https://elrivo.cl$actionUrl"
            actionUrl.startsWith("index.php") -> "$base/$actionUrl"
            else -> "$base/$actionUrl"
        }
    }

    /**
     * Compares lower-cased hosts, and a URL that cannot be parsed or has no host is rejected.
     */
    private fun isPortalUrl(url: String, baseUrl: String): Boolean {
        val host = runCatching { URI(url).host }.getOrNull()?.lowercase() ?: return false
        val baseHost = runCatching { URI(baseUrl).host }.getOrNull()?.lowercase()
        return host == baseHost || host == "elrivo.cl"
    }

    /**
     * The first non-blank WebView cookie string among the candidate URLs is sent whole. distinct
     * drops repeats when baseUrl equals the fixed app URL.
     */
    private fun cookieHeader(context: Context, baseUrl: String): String {
        val mgr = CookieManager.getInstance()
        listOf(baseUrl, baseUrl + "index.php", "https://elrivo.cl/app/").distinct().forEach { url ->
            val value = mgr.getCookie(url)
            if (!value.isNullOrBlank()) return value
        }
        // Fall back to the stored cookies, keeping only the name=value part of each.
        return SessionCookieStore.getCookies(context)
            .mapNotNull { cookie -> cookie.split(";", limit = 2).firstOrNull()?.trim()?.takeIf { it.isNotBlank() } }
            .joinToString("; ")
    }

    /**
     * Matching uses substrings of the whole lower-cased URL, and portal markers are checked first.
     * So a portal URL that mentions a gateway name in its query is still treated as internal.
     */
    private fun isExternalPaymentUrl(url: String): Boolean {
        val lower = url.lowercase()
        if (lower.contains("elrivo.cl") || lower.contains("index.php?page=portal")) return false
        return lower.contains("mercadopago") ||
            lower.contains("mpago.la") ||
            lower.contains("khipu.com") ||
            lower.contains("transbank") ||
            lower.contains("webpay") ||
            lower.contains("flow.cl")
    }
}
