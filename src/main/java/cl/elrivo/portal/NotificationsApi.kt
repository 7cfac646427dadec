package cl.elrivo.portal

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/*
 * Endpoints (session cookie PHPSESSID sent as Cookie; the session tells member or staff, no scope parameter):
 *   GET  <base>/index.php?page=mobile&action=notifications
 *        -> {"ok": true, "no_leidas": 2,
 *            "notificaciones": [{"id": 1, "titulo": "...", "mensaje": "...", "tiempo": "hace 5 min",
 *                                "link": "index.php?page=portal&action=clases", "leida": false}, ...]}
 *           (newest first; "link" may be "" or relative to <base>; "tiempo" is shown as is)
 *   POST <base>/index.php?page=mobile&action=notifications-read-all   body: {} (application/json)
 *        -> {"ok": true}   marks all of the signed-in user's notifications read
 *   Failure (no live session, ...): {"ok": false, "error": "..."}
 */
object NotificationsApi {

    data class Notification(val id: Int, val title: String, val message: String, val time: String, val link: String, val read: Boolean)
    data class Notifications(val items: List<Notification>, val noLeidas: Int)

    @Suppress("UNUSED_PARAMETER")
    fun fetch(context: Context, baseUrl: String, portal: Boolean): Notifications? {
        return try {
            val response = ElriVoHttp.request(
                context = context,
                url = "${baseUrl.trimEnd('/')}/index.php?page=mobile&action=notifications",
                method = "GET",
                userAgentSuffix = "Android Notifications",
                cookieHeader = cookieHeader(context),
            )
            if (response.error != null) return null
            val json = JSONObject(response.body)
            if (!json.optBoolean("ok", false)) return null
            val arr = json.optJSONArray("notificaciones") ?: JSONArray()
            val items = mutableListOf<Notification>()
            for (i in 0 until arr.length()) {
                val item = arr.optJSONObject(i) ?: continue
                items.add(
                    Notification(
                        id = item.optInt("id"),
                        title = item.optString("titulo"),
                        message = item.optString("mensaje"),
                        time = item.optString("tiempo"),
                        link = item.optString("link"),
                        read = item.optBoolean("leida", false),
                    )
                )
            }
            Notifications(items, json.optInt("no_leidas", items.count { !it.read }))
        } catch (_: Exception) { null }
    }

    fun markAllRead(context: Context, baseUrl: String): Boolean {
        return try {
            val response = ElriVoHttp.request(
                context = context,
                url = "${baseUrl.trimEnd('/')}/index.php?page=mobile&action=notifications-read-all",
                method = "POST",
                body = "{}",
                bodyType = ElriVoHttp.BodyType.JSON,
                userAgentSuffix = "Android Notifications",
                cookieHeader = cookieHeader(context),
            )
            if (response.error != null) return false
            JSONObject(response.body).optBoolean("ok", false)
        } catch (_: Exception) { false }
    }

    // Keeps only the name=value part of each stored cookie
    private fun cookieHeader(context: Context): String =
        SessionCookieStore.getCookies(context)
            .mapNotNull { it.split(";", limit = 2).firstOrNull()?.trim() }
            .filter { it.isNotBlank() }
            .joinToString("; ")
}
