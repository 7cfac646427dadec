/*
 * Turns a nav item's accent name into a color int for footer icons and labels, with unknown or
 * blank names falling back to a resource color.
 */
package cl.elrivo.portal

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat

object AdminNavAccent {
    fun colorFor(context: Context, accent: String): Int = when (accent) {
        "danger" -> Color.parseColor("#DC3545")
        "warning" -> Color.parseColor("#FFC107")
        "success" -> Color.parseColor("#20C997")
        "purple" -> Color.parseColor("#667EEA")
        else -> ContextCompat.getColor(context, R.color.admin_nav_footer_default)
    }
}
