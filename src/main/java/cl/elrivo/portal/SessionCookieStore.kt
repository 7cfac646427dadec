/*
 * Keeps PHP session cookies in private preferences as bare name=value pairs and mirrors them into
 * the WebView CookieManager, so WebView pages and native HTTP calls share one session. Login
 * cookies enter through replaceSessionFromLogin or saveCookies, and live WebView cookies flow back
 * through persistLiveCookies. ensureWebViewSession picks the direction: it copies the WebView's
 * session into preferences if the WebView already has a PHPSESSID, and otherwise pushes the stored
 * cookies into the WebView. The role and token strings live in the same preferences file, so clear
 * wipes them along with the cookies.
 */
package cl.elrivo.portal

import android.content.Context
import android.webkit.CookieManager

/**
 * Persiste cookies de sesión PHP para reutilizar en WebView y HTTP nativo.
 */
object SessionCookieStore {
    private const val PREFS = "elrivo_session"
    private const val KEY_COOKIES = "cookies"
    private const val KEY_CSRF = ""
    private const val KEY_ROLE = "last_role"

    /**
     * Each cookie is written for every URL here plus the caller's base URL, and reads try the base
     * URL first and then these in order.
     */
    private val COOKIE_URLS = listOf(
        "https://elrivo.cl/app/",
        "https://elrivo.cl/app/index.php",
        "https://elrivo.cl",
    )

    /**
     * Only the name=value part of each string is stored, deduplicated as a set, so "PHPSESSID=abc;
     * Path=/; HttpOnly" is saved as "PHPSESSID=abc". The new set replaces the stored one rather
     * than merging with it, while the CookieManager receives the raw strings.
     */
    fun saveCookies(context: Context, cookies: List<String>, applyToManager: Boolean = true) {
        if (cookies.isEmpty()) return
        val cleaned = cookies
            .mapNotNull { extractNameValue(it) }
            .filter { it.isNotBlank() }
            .toSet()
        // If no entry survives cleaning, the previously stored set is kept, but the raw list is
        // still pushed to the manager when requested.
        if (cleaned.isNotEmpty()) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(KEY_COOKIES, cleaned)
                .apply()
        }
        if (applyToManager) {
            applyToCookieManager(cookies, MobileAuthApi.appBaseUrl(context))
        }
    }

    fun saveRole(context: Context, role: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ROLE, role)
            .apply()
    }

    /**
     * Falls back to "portal" when no role has been saved.
     */
    fun getLastRole(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ROLE, "portal") ?: "portal"

    fun saveCsrfToken(context: Context, token: String) {
        // A blank token returns early, so it never overwrites a stored one.
        if (token.isBlank()) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CSRF, token)
            .apply()
    }

    /**
     * A blank stored value comes back as null, so callers only need a null check.
     */
    fun getCsrfToken(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_CSRF, null)
            ?.takeIf { it.isNotBlank() }

    fun hasSession(context: Context): Boolean {
        // The live WebView header is checked before the stored set, and either one containing a
        // PHPSESSID entry counts as a session.
        if (hasSessionCookie(readLiveCookies())) return true
        return hasSessionCookie(getCookies(context))
    }

    fun getCookies(context: Context): List<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(KEY_COOKIES, emptySet())
            ?.toList()
            .orEmpty()

    /**
     * Conserva la sesión PHPSESSID vigente en WebView y alinea HTTP nativo con esa cookie.
     * Si el WebView no tiene sesión, aplica las cookies guardadas.
     */
    fun ensureWebViewSession(context: Context, baseUrl: String) {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        val live = readLiveCookies(baseUrl)
        // When the WebView already holds a session, it is treated as current: it is copied into
        // preferences and the stored cookies are not pushed back over it.
        if (hasSessionCookie(live)) {
            persistLiveCookies(context, baseUrl)
            manager.flush()
            return
        }
        applyToWebView(context, baseUrl)
    }

    /** Guarda las cookies vivas del WebView (con PHPSESSID) para peticiones HTTP nativas. */
    fun syncFromWebView(context: Context, baseUrl: String) {
        persistLiveCookies(context, baseUrl)
    }

    fun applyToWebView(context: Context, baseUrl: String) {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        val cookies = getCookies(context)
        for (cookie in cookies) {
            if (cookie.isBlank()) continue
            setCookieOnKnownUrls(manager, cookie, baseUrl)
        }
        manager.flush()
    }

    /**
     * Removes every key in this preferences file, including keys written by other objects that use
     * the same file name, and every WebView cookie, not only this site's.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /** Reemplaza la sesión actual por las cookies recibidas en el login. */
    fun replaceSessionFromLogin(context: Context, cookies: List<String>) {
        // Empty input returns before anything is wiped, so an empty login response leaves the
        // current session intact.
        if (cookies.isEmpty()) return
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        saveCookies(context, cookies, applyToManager = true)
    }

    private fun persistLiveCookies(context: Context, baseUrl: String) {
        val live = readLiveCookies(baseUrl)
        // The stored cookies are kept unless the live header contains PHPSESSID.
        if (live.isBlank() || !live.contains("PHPSESSID", ignoreCase = true)) return
        // getCookie returns "a=1; b=2", so splitting on ";" yields name=value pairs directly, and
        // pieces without "=" are dropped.
        val pairs = live.split(";")
            .map { it.trim() }
            .filter { it.isNotBlank() && it.contains("=") }
        if (pairs.isNotEmpty()) {
            // The manager is not written back because these cookies were just read from it.
            saveCookies(context, pairs, applyToManager = false)
        }
    }

    /**
     * Returns the header of the first candidate URL that has any cookies, even if it has no
     * PHPSESSID. Returns "" when none has cookies.
     */
    private fun readLiveCookies(baseUrl: String? = null): String {
        val manager = CookieManager.getInstance()
        val baseCandidates = buildList {
            if (!baseUrl.isNullOrBlank()) add(baseUrl)
            addAll(COOKIE_URLS)
        }.distinct()
        for (url in baseCandidates) {
            val header = manager.getCookie(url)
            if (!header.isNullOrBlank()) return header
        }
        return ""
    }

    private fun hasSessionCookie(header: String): Boolean =
        header.contains("PHPSESSID=", ignoreCase = true)

    private fun hasSessionCookie(cookies: List<String>): Boolean =
        cookies.any { it.contains("PHPSESSID=", ignoreCase = true) }

    private fun applyToCookieManager(cookies: List<String>, baseUrl: String) {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        for (cookie in cookies) {
            if (cookie.isBlank()) continue
            setCookieOnKnownUrls(manager, cookie, baseUrl)
        }
        manager.flush()
    }

    /** Asegura Path y flags válidos para CookieManager. */
    private fun normalizeCookieForManager(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.isBlank()) return trimmed
        // A string that already has a Path attribute is passed through unchanged.
        if (trimmed.contains("Path=", ignoreCase = true)) return trimmed
        // Otherwise only the name=value part is kept and fixed attributes are appended, so
        // "PHPSESSID=abc; Max-Age=0" becomes "PHPSESSID=abc; Path=/; Secure; HttpOnly;
        // SameSite=Lax", and the other attributes are lost.
        val nameValue = trimmed.split(";").first().trim()
        if (nameValue.isBlank() || !nameValue.contains("=")) return trimmed
        return buildString {
            append(nameValue)
            append("; Path=/")
            append("; Secure")
            append("; HttpOnly")
            append("; SameSite=Lax")
        }
    }

    /**
     * Returns null for blank input or when the first segment lacks "=", as with "Secure".
     */
    private fun extractNameValue(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.isBlank()) return null
        val nameValue = trimmed.split(";").first().trim()
        return nameValue.takeIf { it.contains("=") }
    }

    /**
     * Blank normalized cookies are skipped. If the base URL is also in COOKIE_URLS, the cookie is
     * simply set twice.
     */
    private fun setCookieOnKnownUrls(manager: CookieManager, raw: String, baseUrl: String?) {
        val cookie = normalizeCookieForManager(raw)
        if (cookie.isBlank()) return
        if (!baseUrl.isNullOrBlank()) {
            manager.setCookie(baseUrl, cookie)
        }
        for (url in COOKIE_URLS) {
            manager.setCookie(url, cookie)
        }
    }
}
