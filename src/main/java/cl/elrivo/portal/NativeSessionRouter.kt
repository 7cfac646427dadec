/*
 * Classifies URLs by their page and action query parameters as logout, web login or public auth
 * pages. When native login is enabled, it intercepts the first two for elrivo.cl hosts. Logout
 * sends the server request on a background thread, then clears local cookies and opens
 * LoginActivity on the main thread. A web login clears the session and opens LoginActivity right
 * away. handleUrl is the entry point, and a true result means the caller must not load the URL.
 */
package cl.elrivo.portal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import kotlin.concurrent.thread

/**
 * Intercepta logout web y navegación a login web desde el WebView cuando el login es nativo.
 */
object NativeSessionRouter {

    /**
     * These actions are checked only when page is "portal"; standalone registro, forgot-password
     * and reset-password pages are matched directly in isPublicAuthUrl.
     */
    private val PUBLIC_AUTH_ACTIONS = setOf(
        "registro",
        "registro-post",
        "forgot-password",
        "forgot-password-post",
        "reset-password",
        "reset-password-post",
    )

    private val WEB_LOGIN_ACTIONS = setOf(
        "login",
        "login-post",
    )

    /**
     * Matching ignores case, and missing parameters become empty strings that never match; for
     * example, ?page=Portal&action=LOGOUT returns true.
     */
    fun isLogoutUrl(uri: Uri): Boolean {
        val page = uri.getQueryParameter("page")?.lowercase().orEmpty()
        val action = uri.getQueryParameter("action")?.lowercase().orEmpty()
        return page == "logout" || (page == "portal" && action == "logout")
    }

    /** Páginas públicas que NO deben abrir el login nativo al tocar links desde el WebView. */
    fun isPublicAuthUrl(uri: Uri): Boolean {
        val page = uri.getQueryParameter("page")?.lowercase().orEmpty()
        val action = uri.getQueryParameter("action")?.lowercase().orEmpty()
        if (page == "registro" || page == "forgot-password" || page == "reset-password") return true
        return page == "portal" && action in PUBLIC_AUTH_ACTIONS
    }

    fun isWebLoginUrl(uri: Uri): Boolean {
        // Public auth URLs are ruled out before any login match is attempted.
        if (isPublicAuthUrl(uri)) return false
        val page = uri.getQueryParameter("page")?.lowercase().orEmpty()
        val action = uri.getQueryParameter("action")?.lowercase().orEmpty()
        if (page == "login") return true
        return page == "portal" && action in WEB_LOGIN_ACTIONS
    }

    fun performLogout(context: Context, logoutUrl: String, onComplete: () -> Unit) {
        thread {
            // runCatching swallows request failures, so the local session is still cleared and
            // onComplete still runs when the server logout fails.
            runCatching {
                val cookieHeader = SessionCookieStore.getCookies(context)
                    .mapNotNull { it.split(";", limit = 2).firstOrNull()?.trim() }
                    .filter { it.isNotBlank() }
                    .joinToString("; ")
                ElriVoHttp.request(
                    context,
                    url = logoutUrl,
                    method = "GET",
                    userAgentSuffix = "Android Native",
                    cookieHeader = cookieHeader,
                )
            }
            // Posting to the main looper runs the cookie clearing and navigation on the main
            // thread, after the request has finished or failed.
            Handler(Looper.getMainLooper()).post {
                clearLocalSession(context)
                onComplete()
            }
        }
    }

    fun clearLocalSession(context: Context) {
        SessionCookieStore.clear(context)
        // This removes every cookie in the WebView, not only this host's, and flush persists the
        // removal.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    fun openNativeLogin(context: Context) {
        val intent = Intent(context, LoginActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK makes LoginActivity the only activity in a fresh
            // task, and NEW_TASK also lets a non-Activity context start it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        context.startActivity(intent)
        // Only MainActivity finishes itself here; any other context is left as it is.
        if (context is MainActivity) {
            context.finish()
        }
    }

    /**
     * @return true si la URL fue interceptada (no cargar en WebView).
     */
    fun handleUrl(
        context: Context,
        uri: Uri,
        allowPublicAuth: Boolean = false,
        onBlocked: () -> Unit,
    ): Boolean {
        if (!BuildConfig.USE_NATIVE_LOGIN) return false
        if (!isElriVoHost(uri)) return false
        // Con allowPublicAuth, los enlaces públicos (registro, contraseña, reset) se cargan en el WebView.
        if (allowPublicAuth && isPublicAuthUrl(uri)) return false
        val url = uri.toString()
        return when {
            isLogoutUrl(uri) -> {
                // onBlocked runs immediately, while the login screen opens later, once the
                // background logout has completed.
                performLogout(context, url) {
                    openNativeLogin(context)
                }
                onBlocked()
                true
            }
            // Login web → limpiar sesión local y abrir directo el login nativo.
            isWebLoginUrl(uri) -> {
                clearLocalSession(context)
                openNativeLogin(context)
                onBlocked()
                true
            }
            else -> false
        }
    }

    private fun isElriVoHost(uri: Uri): Boolean {
        val host = uri.host?.lowercase().orEmpty()
        // The dot prefix means only the exact domain or its subdomains match; for example,
        // notelrivo.cl fails, and a URI without a host yields an empty string and false.
        return host == "elrivo.cl" || host.endsWith(".elrivo.cl")
    }
}
