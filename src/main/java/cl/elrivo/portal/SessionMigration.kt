/*
 * Clears all stored session state once, whenever the stored epoch marker differs from
 * CURRENT_EPOCH.
 */
package cl.elrivo.portal

import android.content.Context

object SessionMigration {
    private const val PREFS = "elrivo_session"
    private const val KEY_EPOCH = "session_epoch"
    const val CURRENT_EPOCH = "20260621_dattaweb"

    fun applyIfNeeded(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getString(KEY_EPOCH, "") == CURRENT_EPOCH) return
        SessionCookieStore.clear(context)
        // The marker is written after clear because clear empties this same preferences file.
        prefs.edit().putString(KEY_EPOCH, CURRENT_EPOCH).apply()
    }
}
