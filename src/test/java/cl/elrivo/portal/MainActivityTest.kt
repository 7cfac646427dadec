/*
 * Opens MainActivity at the redirect a real sign-in returns, then checks how its WebView is set up
 * and how its WebViewClient treats navigations. follow makes the URL absolute through
 * MobileAuthApi, builds a main-frame GET request, and asks the client whether it overrides the
 * load. External hosts go to an ACTION_VIEW intent, and the app's own pages stay in the WebView.
 * Logout and login pages end the session and hand over to LoginActivity. Each call to open
 * reassigns main and web, so one test can open several sessions in turn.
 */
package cl.elrivo.portal

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import cl.elrivo.stub.PortalStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The WebView shell as LoginActivity opens it, and where its links go (NativeSessionRouter). */
class MainActivityTest : PortalTest() {
    private lateinit var main: MainActivity
    private lateinit var web: WebView

    private fun open(role: String = "portal", email: String = "camila@correo.cl", password: String = "camila123") {
        main = openMain(signIn(role, email, password).redirect).get()
        web = main.findViewById(R.id.webView)
    }


    /** The page follows a link: what the activity's WebViewClient says (true = not loaded in the WebView). */
    private fun follow(url: String): Boolean {
        val request = object : WebResourceRequest {
            // Relative paths are resolved against the app's base URL, and an absolute external URL
            // passes through unchanged, as the outgoing intent's data shows.
            override fun getUrl() = Uri.parse(MobileAuthApi.absoluteUrl(app, url))
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            // Reported as a user gesture, the way a tapped link would arrive.
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request)
    }

    @Test
    fun loadsStartUrlWithTheBridge() {
        open()
        assertEquals("${PortalStubServer.BASE_URL}index.php?page=portal", shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).getJavascriptInterface("ElriVoNative") is WebAppInterface)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
    }

    @Test
    fun failedMainFrameLoadShowsErrorPanelAndRetryReloads() {
        open()
        val url = shadowOf(web).lastLoadedUrl
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // The error is fed straight into the client as a failed main-frame load, because
        // Robolectric performs no real network load.
        shadowOf(web).webViewClient.onReceivedError(web, request, error)
        val panel = main.findViewById<View>(R.id.errorPanel)
        assertEquals(View.VISIBLE, panel.visibility)

        main.findViewById<View>(R.id.retryButton).performClick()
        assertEquals(View.GONE, panel.visibility)
        // Retry hides the panel again and reloads exactly once rather than loading a new URL.
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun otherHostsOpenOutsideAndOwnPagesStay() {
        open()
        assertTrue(follow("https://www.instagram.com/elrivo"))
        val out = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://www.instagram.com/elrivo", out.dataString)
        // the app's own pages, public ones included, stay in the WebView
        listOf("index.php?page=portal&action=mis-clases", "index.php?page=registro",
            "index.php?page=portal&action=forgot-password", "index.php?page=reset-password&token=abc").forEach {
            assertFalse(it, follow(it))
        }
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(SessionCookieStore.hasSession(app))
    }

    @Test
    fun logoutLinksEndTheSessionAndOpenNativeLogin() {
        // Member and staff log out through different URLs, and both must be intercepted.
        for ((account, logout) in listOf(
            Triple("portal", "camila@correo.cl", "camila123") to "index.php?page=portal&action=logout",
            Triple("admin", "admin@elrivo.cl", "admin123") to "index.php?page=logout",
        )) {
            open(account.first, account.second, account.third)
            // Read before the logout so the server's CSRF token for this same session can be
            // checked afterwards; a null token shows the server ended it.
            val sid = sessionId()
            assertTrue(follow(logout))
            assertEquals(LoginActivity::class.java.name, startedBy(main).component!!.className)
            assertNull(logout, PortalStubServer.csrfToken(sid))
            assertFalse(SessionCookieStore.hasSession(app))
            assertTrue(main.isFinishing)
        }
    }

    @Test
    fun webLoginPageOpensNativeLogin() {
        open()
        assertTrue(follow("index.php?page=login"))
        assertEquals(LoginActivity::class.java.name, startedBy(main).component!!.className)
        // The web login page counts as leaving the session: the session is cleared even though no
        // logout URL was followed.
        assertFalse(SessionCookieStore.hasSession(app))
    }
}
