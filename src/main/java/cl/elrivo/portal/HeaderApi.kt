/*
 * Fetches the portal screen header: fetchPortal sends a GET through ElriVoHttp with cookies
 * rebuilt from SessionCookieStore, parses the JSON reply into PortalHeader, and returns null on
 * any failure.
 */
package cl.elrivo.portal

import android.content.Context
import org.json.JSONObject

object HeaderApi {
    data class PortalHeader(
        val gymName: String,
        val userName: String,
        val userPhoto: String,
        val elrivoLogoUrl: String,
        val terminosTitulo: String? = null,
    )

    /**
     * Returns null on a transport error, a body that is not JSON, or an ok flag missing or false.
     * A non-2xx status with a valid JSON body is still parsed.
     */
    fun fetchPortal(context: Context, baseUrl: String): PortalHeader? {
        return try {
            val resp = ElriVoHttp.request(
                context = context,
                url = "${baseUrl.trimEnd('/')}/index.php?page=mobile&action=portal-header",
                method = "GET",
                userAgentSuffix = "Android Portal Header",
                cookieHeader = cookieHeader(context),
            )
            if (resp.error != null) return null

            val json = JSONObject(resp.body)
            if (!json.optBoolean("ok", false)) return null

            // Missing string fields become empty strings through optString. terminosTitulo is null
            // when terminos or its titulo is absent or blank.
            PortalHeader(
                gymName         = json.optString("gym_name"),
                userName        = json.optString("user_name"),
                userPhoto       = json.optString("user_photo"),
                elrivoLogoUrl  = json.optString("elrivo_logo"),
                terminosTitulo  = json.optJSONObject("terminos")?.optString("titulo")?.takeIf { it.isNotBlank() },
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Keeps only the name=value part of each stored cookie line and drops attributes, so "a=1;
     * Path=/" and "b=2" give "a=1; b=2".
     */
    private fun cookieHeader(context: Context): String {
        return SessionCookieStore.getCookies(context)
            .mapNotNull { it.split(";", limit = 2).firstOrNull()?.trim() }
            .filter { it.isNotBlank() }
            .joinToString("; ")
    }
}
