/*
 * Fetches the portal's broadcast messages and contact details for the mobile app, sending the
 * stored session cookies, and turns the JSON reply into a ContactStrip. It returns null on a
 * transport error, on a reply whose "ok" is not true, or on any exception, and missing contact
 * fields fall back to built-in defaults.
 */
package cl.elrivo.portal

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

object AdminBroadcastApi {
    data class ContactStrip(
        val whatsapp: String,
        val whatsappUrl: String,
        val email: String,
        val emailUrl: String,
        val broadcastMessages: List<String>,
    )

    fun fetch(context: Context, baseUrl: String): ContactStrip? {
        return try {
            val url = baseUrl.trimEnd('/') + "/index.php?page=mobile&action=admin-broadcast"
            val response = ElriVoHttp.request(
                context = context,
                url = url,
                method = "GET",
                userAgentSuffix = "Android Admin Broadcast",
                cookieHeader = cookieHeader(context),
            )
            if (response.error != null) return null

            val json = JSONObject(response.body)
            if (!json.optBoolean("ok", false)) return null

            // A missing array is treated as empty, giving an empty message list rather than a
            // failure.
            val messagesJson = json.optJSONArray("broadcast_messages") ?: JSONArray()
            val messages = buildList {
                for (i in 0 until messagesJson.length()) {
                    // Blank entries are dropped, so the list holds only non-blank texts.
                    val message = messagesJson.optString(i).takeIf { it.isNotBlank() }
                    if (message != null) add(message)
                }
            }

            ContactStrip(
                whatsapp = json.optString("whatsapp", "+56 9 5555 0100"),
                whatsappUrl = json.optString("whatsapp_url", "https://wa.me/56955550100"),
                email = json.optString("email", "support@elrivo.cl"),
                emailUrl = json.optString("email_url", "mailto:support@elrivo.cl"),
                broadcastMessages = messages,
            )
        } catch (e: Exception) {
            // Any exception, such as a malformed body, is reported the same way as a rejected
            // reply.
            null
        }
    }

    // Keeps only the name=value part of each stored cookie.
    private fun cookieHeader(context: Context): String {
        // A stored cookie such as "sid=abc; Path=/" becomes "sid=abc", and the pairs are joined
        // with "; ".
        return SessionCookieStore.getCookies(context)
            .mapNotNull { it.split(";", limit = 2).firstOrNull()?.trim() }
            .filter { it.isNotBlank() }
            .joinToString("; ")
    }
}
