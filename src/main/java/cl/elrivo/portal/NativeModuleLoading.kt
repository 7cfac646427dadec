/*
 * Turns a WebView URL into a Spanish loading message by reading its page and action query
 * parameters. It then passes that message to the activity's loading overlay, together with whether
 * the URL belongs to the member portal. Portal URLs are matched by action and other URLs by page,
 * with generic fallbacks when nothing matches.
 */
package cl.elrivo.portal

import android.net.Uri
import android.webkit.WebView

/** Mensajes de carga por ruta dentro del WebView. */
object NativeModuleLoading {

    /**
     * Keys are action values, consulted only when page is "portal".
     */
    private val PORTAL_ACTION_MESSAGES = mapOf(
        "mis-clases" to "Cargando clases…",
        "mi-qr" to "Cargando tu QR…",
        "mi-rutina" to "Cargando rutina…",
        "membresia" to "Cargando membresía…",
        "pagos" to "Cargando pagos…",
        "pagar" to "Cargando pago…",
        "mi-familia" to "Cargando familia…",
        "mis-avances" to "Cargando avances…",
        "mi-nutricion" to "Cargando nutrición…",
        "notificaciones" to "Cargando avisos…",
        "perfil" to "Cargando perfil…",
        "mis-datos" to "Cargando tus datos…"
    )

    /**
     * Keys are page values, consulted for URLs whose page is not "portal".
     */
    private val PAGE_MESSAGES = mapOf(
        "dashboard" to "Cargando panel…",
        "socios" to "Cargando socios…",
        "pagos" to "Cargando pagos…",
        "membresias" to "Cargando membresías…",
        "planes" to "Cargando planes…",
        "config" to "Cargando configuración…",
        "usuarios" to "Cargando usuarios…",
        "calendario" to "Cargando calendario…",
        "asistencias" to "Cargando asistencias…",
        "rutinas" to "Cargando rutinas…",
        "nutricion" to "Cargando nutrición…",
        "productos" to "Cargando productos…",
        "pos" to "Cargando punto de venta…",
        "exportar" to "Cargando reportes…",
        "bitacora" to "Cargando bitácora…",
        "perfil" to "Cargando perfil…",
        "pago-plan" to "Cargando plan…",
        "superadmin" to "Cargando superadmin…",
        "portal" to "Cargando portal…",
        "login" to "Cargando acceso admin…",
        "registro" to "Cargando registro…",
        "forgot-password" to "Cargando recuperación…",
        "reset-password" to "Cargando…",
        "select-gym" to "Entrando al gimnasio…"
    )

    /**
     * The branch order decides the result. "?page=portal&action=pagos" uses the portal map.
     * "?page=portal" alone gives "Cargando inicio…". A portal action not in the map gives
     * "Cargando portal de socios…". "?page=asistencias&action=kiosk" gives the kiosk text before
     * the page map is checked. An unknown or missing page gives "Cargando módulo…", and a null or
     * blank URL gives "Cargando…".
     */
    fun messageForUrl(url: String?): String {
        val uri = parseUrl(url) ?: return "Cargando…"
        val page = uri.getQueryParameter("page").orEmpty()
        val action = uri.getQueryParameter("action").orEmpty()
        return when {
            page == "portal" && action.isNotBlank() && PORTAL_ACTION_MESSAGES.containsKey(action) ->
                PORTAL_ACTION_MESSAGES.getValue(action)
            page == "portal" && action.isBlank() -> "Cargando inicio…"
            page == "portal" -> "Cargando portal de socios…"
            page == "asistencias" && action == "kiosk" -> "Abriendo kiosco…"
            page.isNotBlank() && PAGE_MESSAGES.containsKey(page) -> PAGE_MESSAGES.getValue(page)
            else -> "Cargando módulo…"
        }
    }

    /**
     * True only when page is exactly "portal"; a null or blank URL gives false.
     */
    fun isPortalUrl(url: String?): Boolean =
        parseUrl(url)?.getQueryParameter("page") == "portal"

    fun show(activity: MainActivity, webView: WebView, url: String) {
        val message = messageForUrl(url)
        activity.showAppLoading(message, isPortalUrl(url))
    }

    /**
     * Any exception during parsing becomes null, so callers fall back to their default results.
     */
    private fun parseUrl(url: String?): Uri? {
        if (url.isNullOrBlank()) return null
        return try {
            Uri.parse(url)
        } catch (_: Throwable) {
            null
        }
    }
}
