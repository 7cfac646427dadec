/*
 * Fetches the admin navigation menu for the signed-in user from the portal's mobile endpoint and
 * turns its JSON reply into a NavMenu of gym, user and item fields. The request carries the stored
 * session cookies, cut down to name=value pairs by cookieHeader. A transport error, a reply
 * without ok set to true, or any thrown exception gives null rather than a partial menu.
 */
package cl.elrivo.portal

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object AdminNavApi {

    data class NavItem(val page: String, val action: String, val label: String, val icon: String, val section: String, val accent: String, val url: String, val external: Boolean)
    data class NavMenu(val gymName: String, val gymPlan: String, val gymLogoUrl: String, val elrivoLogoUrl: String, val userName: String, val userRole: String, val userPhoto: String, val items: List<NavItem>)

    fun fetch(context: Context, baseUrl: String): NavMenu? {
        return try {
            // Trailing slashes are trimmed from the base URL first, so a base ending in / does not
            // produce a double slash before index.php.
            val response = ElriVoHttp.request(context, baseUrl.trimEnd('/') + "/index.php?page=mobile&action=admin-nav", "GET", null, null, "Android Admin Nav", cookieHeader(context))
            if (response.error != null) { return null }
            val json = JSONObject(response.body)
            if (!json.optBoolean("ok", false)) { return null }
            val arr = json.optJSONArray("items") ?: JSONArray()
            val items = mutableListOf<NavItem>()
            for (i in 0 until arr.length()) {
                // Array entries that are not JSON objects are skipped. Missing string fields
                // become empty strings through optString, and external defaults to false.
                val item = arr.optJSONObject(i) ?: continue
                items.add(NavItem(item.optString("page"), item.optString("action"), item.optString("label"), item.optString("icon"), item.optString("section"), item.optString("accent"), item.optString("url"), item.optBoolean("external", false)))
            }
            NavMenu(json.optString("gym_name"), json.optString("gym_plan"), json.optString("gym_logo"), json.optString("elrivo_logo"), json.optString("user_name"), json.optString("user_role"), json.optString("user_photo"), items)
        } catch (_: Exception) { null }
    }

    // Keeps only the name=value part of each stored cookie
    private fun cookieHeader(context: Context): String =
        SessionCookieStore.getCookies(context).mapNotNull { it.split(";", limit = 2).firstOrNull()?.trim() }.filter { it.isNotBlank() }.joinToString("; ")
}
