/*
 * Maps a Font Awesome class string sent by the server to a short icon key, then maps that key to a
 * bundled drawable, in two separate steps. The output of iconKeyFromFaClass is the kind of key
 * that iconFor accepts. A class that matches nothing yields an empty key, which iconFor turns into
 * the dashboard drawable.
 */
package cl.elrivo.portal

object AdminNavIcons {

    fun iconKeyFromFaClass(faClass: String): String {
        val fa = faClass.lowercase()
        // Matching is by substring on the lowercased class, and the first matching branch wins, so
        // specific names must stay above broader ones. For example, fa-calendar-check hits the
        // calendar_check branch before the plain calendar test below could catch it.
        return when {
            fa.contains("tachometer") -> "dashboard"
            fa.contains("people-roof") || fa.contains("people_roof") -> "family"
            fa.contains("people-arrows") -> "referrals"
            fa.contains("user-plus") -> "trial"
            fa.contains("id-card") -> "card"
            fa.contains("calendar-check") -> "calendar_check"
            // Catch-all for any other calendar variant, so fa-calendar-day, for example, gives
            // calendar.
            fa.contains("calendar-alt") || fa.contains("calendar") -> "calendar"
            fa.contains("dollar-sign") || fa.contains("dollar") -> "payments"
            fa.contains("snowflake") -> "snow"
            fa.contains("handshake") -> "handshake"
            fa.contains("chart-line") -> "chart"
            fa.contains("chart-bar") -> "reports"
            fa.contains("dumbbell") -> "dumbbell"
            fa.contains("apple-alt") || fa.contains("apple") -> "nutrition"
            fa.contains("clipboard-check") -> "clipboard"
            fa.contains("clipboard-list") -> "log"
            fa.contains("door-open") -> "door"
            // These short names are matched with their fa- prefix, so a class must contain that
            // exact prefixed text. For example, fa-cog is not found inside fa-users-cog, which
            // instead reaches the fa-users branch.
            fa.contains("fa-box") -> "box"
            fa.contains("cash-register") -> "pos"
            fa.contains("user-shield") -> "shield"
            fa.contains("fa-key") -> "key"
            fa.contains("fa-poll") -> "poll"
            fa.contains("fa-globe") -> "globe"
            fa.contains("fa-cog") -> "settings"
            // user-circle shares the shield key with user-shield.
            fa.contains("user-circle") -> "shield"
            fa.contains("fa-crown") -> "crown"
            fa.contains("credit-card") -> "credit_card"
            fa.contains("lightbulb") -> "lightbulb"
            fa.contains("heart-pulse") -> "heart"
            fa.contains("fa-users") -> "users"
            else -> ""
        }
    }

    /**
     * Keys without their own drawable fall back to the dashboard icon, and this fallback also
     * covers the empty key. calendar_check reuses the calendar drawable.
     */
    fun iconFor(key: String): Int = when (key) {
        "dashboard" -> R.drawable.ic_admin_nav_dashboard
        "family" -> R.drawable.ic_admin_nav_family
        "referrals" -> R.drawable.ic_admin_nav_referrals
        "trial" -> R.drawable.ic_admin_nav_trial
        "users" -> R.drawable.ic_admin_nav_users
        "payments" -> R.drawable.ic_admin_nav_payments
        "card" -> R.drawable.ic_admin_nav_card
        "calendar" -> R.drawable.ic_admin_nav_calendar
        "calendar_check" -> R.drawable.ic_admin_nav_calendar
        "snow" -> R.drawable.ic_admin_nav_snow
        "handshake" -> R.drawable.ic_admin_nav_handshake
        "chart" -> R.drawable.ic_admin_nav_chart
        "reports" -> R.drawable.ic_admin_nav_reports
        "dumbbell" -> R.drawable.ic_admin_nav_dumbbell
        "nutrition" -> R.drawable.ic_admin_nav_nutrition
        "clipboard" -> R.drawable.ic_admin_nav_clipboard
        "log" -> R.drawable.ic_admin_nav_log
        "door" -> R.drawable.ic_admin_nav_door
        "box" -> R.drawable.ic_admin_nav_box
        "pos" -> R.drawable.ic_admin_nav_pos
        "shield" -> R.drawable.ic_admin_nav_shield
        "key" -> R.drawable.ic_admin_nav_key
        "poll" -> R.drawable.ic_admin_nav_poll
        "globe" -> R.drawable.ic_admin_nav_globe
        "heart" -> R.drawable.ic_admin_nav_heart
        "settings" -> R.drawable.ic_admin_nav_settings
        "youtube" -> R.drawable.ic_admin_nav_youtube
        "inbox" -> R.drawable.ic_admin_nav_inbox
        "crown" -> R.drawable.ic_admin_nav_crown
        "credit_card" -> R.drawable.ic_admin_nav_credit
        "lightbulb" -> R.drawable.ic_admin_nav_lightbulb
        else -> R.drawable.ic_admin_nav_dashboard
    }
}
