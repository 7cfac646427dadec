/*
 * Exercises the JavaScript bridge object that MainActivity registers on its WebView, calling its
 * methods directly as the page script would. Each test checks the effects on the WebView, the stub
 * server, SessionCookieStore, the activity's views and the system services. Each open signs in
 * through the stub, opens MainActivity at the returned redirect and takes the bridge from the
 * shadow WebView, so bridge, web and main belong to the same activity. Bridge effects that land
 * later on the main thread are awaited with waitUntil or idle. js() reads only the last script the
 * WebView evaluated.
 */
package cl.elrivo.portal

import android.app.DownloadManager
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cl.elrivo.stub.PortalStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

/** The bridge MainActivity registers as "ElriVoNative", called as the page calls it. */
class PortalBridgeTest : PortalTest() {
    private lateinit var main: MainActivity
    private lateinit var web: WebView
    private lateinit var bridge: WebAppInterface

    /**
     * Returns the controller so a test can drive lifecycle steps such as pause and resume.
     */
    private fun open(role: String = "portal", email: String = "camila@correo.cl", password: String = "camila123"):
        ActivityController<MainActivity> {
        val controller = openMain(signIn(role, email, password).redirect)
        main = controller.get()
        web = main.findViewById(R.id.webView)
        bridge = shadowOf(web).getJavascriptInterface("ElriVoNative") as WebAppInterface
        return controller
    }

    /** The page that MainActivity loaded finishes loading. */
    private fun pageFinished() = finishPage(web, shadowOf(web).lastLoadedUrl)

    /**
     * Empty until a script has been evaluated, so the substring checks fail until one is.
     */
    private fun js() = shadowOf(web).lastEvaluatedJavascript.orEmpty()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun loading() = main.findViewById<View>(R.id.loadingPanel).visibility
    /**
     * Looks the text view up inside the given container, because the same id is used under more
     * than one parent.
     */
    private fun text(parent: Int, id: Int) = main.findViewById<View>(parent).findViewById<TextView>(id).text.toString()

    @Test
    fun sessionSyncRunsAfterPageLoadAndCsrfCallsGiveTheSessionToken() {
        open()
        val token = PortalStubServer.csrfToken(sessionId())!!
        val sync = "page=mobile&action=session-sync"
        pageFinished()
        // The sync script is awaited after pageFinished, since it runs once the page has loaded.
        waitUntil { sync in js() }
        assertEquals(token, bridge.getPortalCsrfToken())

        // An empty script overwrites the last evaluated one, so the next wait sees only a sync
        // started by the call that follows.
        web.evaluateJavascript("", null)
        SessionCookieStore.saveCsrfToken(app, "stale") // the server's token changed since the app stored it
        // fetchFreshPortalCsrf gets the token from the server and replaces the stale stored one,
        // so getPortalCsrfToken returns the refreshed value and a new sync is run.
        assertEquals(token, bridge.fetchFreshPortalCsrf())
        assertEquals(token, bridge.getPortalCsrfToken())
        waitUntil { sync in js() }
        web.evaluateJavascript("", null)
        bridge.syncPortalCsrf()
        waitUntil { sync in js() }
    }

    @Test
    fun formSubmitPostsWithTheSessionTokenAndLoadsTheRedirect() {
        open()
        bridge.submitPortalForm("index.php?page=portal&action=mis-datos", """{"telefono":"+56 9 1111 2222"}""")
        waitUntil { "ok=1" in shadowOf(web).lastLoadedUrl }
        val post = PortalStubServer.formPosts().single()
        assertEquals("camila@correo.cl", post.email)
        assertEquals(mapOf("telefono" to "+56 9 1111 2222"), post.fields)
        // The loaded URL only has to start with the redirect, so extra query parameters after ok=1
        // are allowed.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("${PortalStubServer.BASE_URL}index.php?page=portal&action=mis-datos&ok=1"))
    }

    @Test
    fun formSubmitWithStaleTokenTakesTheServersTokenAndWithoutSessionShowsTheError() {
        open()
        SessionCookieStore.saveCsrfToken(app, "stale")
        bridge.submitPortalForm("index.php?page=portal&action=mis-datos", """{"telefono":"1"}""")
        // A stale stored token does not stop the post: it reaches the server once.
        waitUntil { PortalStubServer.formPosts().size == 1 }

        SessionCookieStore.clear(app)
        bridge.submitPortalForm("index.php?page=portal&action=mis-datos", """{"telefono":"2"}""")
        waitUntil { toast() == "Sin sesión activa. Cierra sesión e ingresa de nuevo." }
        // After the cookies are cleared, the second submit never reaches the server, so only the
        // first post's fields are recorded.
        assertEquals(mapOf("telefono" to "1"), PortalStubServer.formPosts().single().fields)
    }

    @Test
    fun paymentOpensTheGatewayOutsideWithTheOverlayUntilTheUserComesBack() {
        val controller = open()
        bridge.submitPortalPayment("index.php?page=portal&action=pagar", """{"monto":"25000","plan":"mensual"}""")
        // The gateway opens outside the app at the server's redirect URL. The loading overlay
        // stays visible until the activity is paused and resumed, as when the user comes back from
        // the browser.
        val gateway = startedBy(main)
        val payment = PortalStubServer.payments().single()
        assertEquals(Intent.ACTION_VIEW, gateway.action)
        assertEquals(payment.redirect, gateway.dataString)
        assertEquals(25000, payment.monto)
        assertEquals(View.VISIBLE, loading())
        controller.pause().resume()
        assertEquals(View.GONE, loading())

        val link = "https://www.mercadopago.cl/checkout/v1/redirect?pref_id=42"
        // The link is passed with surrounding spaces, and the started intent carries it trimmed.
        bridge.openPaymentUrl(" $link ")
        assertEquals(link, startedBy(main).dataString)
    }

    @Test
    fun paymentErrorHidesTheOverlayAndShowsTheToast() {
        open()
        // A zero amount is refused: the overlay is hidden again and no payment reaches the stub.
        bridge.submitPortalPayment("index.php?page=portal&action=pagar", """{"monto":"0"}""")
        waitUntil { toast() == "Monto inválido." }
        assertEquals(View.GONE, loading())
        assertTrue(PortalStubServer.payments().isEmpty())
    }

    @Test
    fun pageQueriesAndToasts() {
        open()
        assertTrue(bridge.isNativeApp() && bridge.useNativePortalNav() && bridge.useNativeAdminNav() && bridge.useNativeTopBar())
        assertEquals(BuildConfig.VERSION_NAME, bridge.getAppVersion())
        val device = bridge.getDeviceId()
        assertTrue(device.isNotBlank())
        // The bridge's device id is the one BiometricCredentialStore creates and keeps, so
        // repeated calls return the same value.
        assertEquals(device, BiometricCredentialStore(app).getOrCreateDeviceId())

        bridge.showPortalToast("  Reserva guardada ")
        waitUntil { toast() == "Reserva guardada" }
        val shown = ShadowToast.shownToastCount()
        // A whitespace-only message shows no toast; idle runs any posted work before the count is
        // compared.
        bridge.showPortalToast("   ")
        idle()
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test
    fun loadingThemeSwipeAndHeaderFollowThePage() {
        open()
        pageFinished()
        bridge.showAppLoading("Cargando clases")
        waitUntil { loading() == View.VISIBLE }
        assertEquals("Cargando clases", main.findViewById<View>(R.id.loadingCard).contentDescription)
        bridge.hideAppLoading()
        waitUntil { loading() == View.GONE }

        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Swipe refresh is off while the page disables it, while the sidebar is open or while the
        // sidebar scrolls, and it comes back only when all three allow it.
        bridge.setSwipeRefreshEnabled(false)
        waitUntil { !swipe.isEnabled }
        bridge.setSwipeRefreshEnabled(true)
        bridge.setSidebarOpen(true)
        idle()
        assertFalse(swipe.isEnabled)
        bridge.setSidebarOpen(false)
        bridge.setSidebarScrollActive(true)
        idle()
        assertFalse(swipe.isEnabled)
        bridge.setSidebarScrollActive(false)
        waitUntil { swipe.isEnabled }

        // the theme reaches the top bar: its user menu offers the other mode
        bridge.setAppTheme("dark")
        idle()
        main.findViewById<View>(R.id.portalTopProfile).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView
        assertEquals(main.getString(R.string.native_top_light_mode),
            menu.findViewById<View>(R.id.nativeMenuTheme).findViewById<TextView>(R.id.nativeMenuRowLabel).text.toString())

        // refreshPortalHeader fetches the header again
        waitUntil { text(R.id.nativeTopBar, R.id.portalTopGymName) == "ElriVo Centro" }
        // Blanking the name first means the second wait passes only after a fresh header fetch.
        main.findViewById<TextView>(R.id.portalTopGymName).text = ""
        bridge.refreshPortalHeader()
        waitUntil { text(R.id.nativeTopBar, R.id.portalTopGymName) == "ElriVo Centro" }
    }

    @Test
    fun adminPageTitleAndDrawer() {
        open("admin", "admin@elrivo.cl", "admin123")
        pageFinished()
        waitUntil { text(R.id.adminTopProfile, R.id.topProfileName) == "Marcela Pérez" }
        bridge.setAdminPageTitle("Socios")
        waitUntil { text(R.id.nativeTopBar, R.id.adminTopPageTitle) == "Socios" }

        bridge.openAdminDrawer()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Each poll calls computeScroll to move the drawer's slide forward until it reports open.
        waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) } // Robolectric draws no frames
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled) // no pull to refresh under the menu
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun downloadGoesToDownloadManagerWithTheSessionAndPrintToPrintManager() {
        open()
        bridge.downloadUrl("index.php?page=portal&action=comprobante&id=7")
        waitUntil { toast() == main.getString(R.string.download_started) }
        // The download is handed to the system DownloadManager, and the shadow keeps the enqueued
        // request so its URI and headers can be read.
        val manager = shadowOf(main.getSystemService(DownloadManager::class.java))
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals("${PortalStubServer.BASE_URL}index.php?page=portal&action=comprobante&id=7", request.uri.toString())
        val cookie = request.requestHeaders.first { it.first == "Cookie" }.second
        // The request carries the WebView session's cookie, so the download is made as the
        // signed-in user.
        assertTrue(cookie, "PHPSESSID=${sessionId()}" in cookie)

        // jobs lives in a companion object and outlasts a single test, so it is emptied before
        // printing.
        RecordingPrintManager.jobs.clear()
        bridge.printPage()
        waitUntil { RecordingPrintManager.jobs.isNotEmpty() }
        assertEquals(listOf(web.title), RecordingPrintManager.jobs)
    }

    /** Robolectric has no print service (PrintManager.print does nothing): this records the jobs the app sends. */
    @Implements(PrintManager::class)
    class RecordingPrintManager {
        @Implementation
        fun print(name: String?, adapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
            jobs += name.orEmpty()
            return null
        }

        companion object {
            val jobs = mutableListOf<String>()
        }
    }

    @Test
    fun fingerprintCalls() {
        open()
        val shadowManager = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        // With authentication reported unavailable, the login attempt fails back to the page
        // through an evaluated script that names the event and the reason.
        shadowManager.setCanAuthenticate(false)
        assertFalse(bridge.isBiometricAvailable("portal"))
        bridge.performBiometricLogin("portal") // no sensor: the page hears why
        waitUntil { "elrivo:biometric-login-failed" in js() && "Biometria no disponible" in js() }
        shadowManager.setCanAuthenticate(true)
        assertTrue(bridge.isBiometricAvailable("portal"))

        // The stub enrols this device for the account and returns the token that the bridge then
        // stores per role.
        val token = PortalStubServer.enrollFingerprint("camila@correo.cl", bridge.getDeviceId())
        assertFalse(bridge.hasBiometricLogin("portal"))
        assertTrue(bridge.saveBiometricToken(token, "Camila Rojas · ElriVo Centro", "portal"))
        assertTrue(bridge.hasBiometricLogin("portal"))
        // Logins are stored per role: saving one for portal leaves admin without one.
        assertFalse(bridge.hasBiometricLogin("admin"))

        // the fingerprint accepted: the page posts the stored token and this device to the biometric login
        bridge.performBiometricLogin("portal")
        waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Completes the prompt as a successful fingerprint, so the bridge goes on to the login
        // script.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitUntil { "action=biometric-login" in js() }
        assertTrue(token in js() && bridge.getDeviceId() in js())

        bridge.clearBiometricLogin("portal")
        // Polled rather than asserted once, since the clear may complete after the call returns.
        waitUntil { !bridge.hasBiometricLogin("portal") }
    }
}
