/*
 * Drives LoginActivity as a user would, filling the email and password fields and clicking the
 * button, then checks the outcome against the stub server and SessionCookieStore. A successful
 * login must start MainActivity at the role's page and finish the login screen. It must also store
 * the session cookie, the server's CSRF token for that same session, and the role. A refused login
 * must keep the form usable and start nothing. A stored session is judged before the form shows: a
 * live one skips the form, and a stale one is cleared first.
 */
package cl.elrivo.portal

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cl.elrivo.stub.PortalStubServer
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Password login on the Socio and Admin tabs of LoginActivity. */
class LoginTest : PortalTest() {
    /**
     * A null tab keeps the default tab; 0 is the member tab and 1 the staff tab, as the tests use
     * them. The click comes right after setup, so callers await any result that needs the server.
     */
    private fun login(tab: Int?, email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tab?.let { activity.findViewById<TabLayout>(R.id.loginTabs).getTabAt(it)!!.select() }
        activity.findViewById<EditText>(R.id.emailInput).setText(email)
        activity.findViewById<EditText>(R.id.passwordInput).setText(password)
        activity.findViewById<View>(R.id.loginButton).performClick()
        return activity
    }

    private fun LoginActivity.error(): TextView = findViewById(R.id.errorText)

    /** Lands on MainActivity at [page], with the server's live session, its CSRF token and [role] stored. */
    private fun assertSignedIn(activity: LoginActivity, page: String, role: String) {
        val main = startedBy(activity)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("${PortalStubServer.BASE_URL}index.php?page=$page", main.getStringExtra("start_url"))
        // The session id is the text after the first '=' of the single stored PHPSESSID cookie;
        // single fails if the store holds none or more than one.
        val sid = SessionCookieStore.getCookies(app).single { it.startsWith("PHPSESSID=") }.substringAfter('=')
        assertNotNull(PortalStubServer.csrfToken(sid))
        assertEquals(PortalStubServer.csrfToken(sid), SessionCookieStore.getCsrfToken(app))
        assertEquals(role, SessionCookieStore.getLastRole(app))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun memberSignsInOnSocioTab() {
        assertSignedIn(login(0, "camila@correo.cl", "camila123"), "portal", "portal")
    }

    @Test
    fun staffSignsInOnAdminTab() {
        assertSignedIn(login(1, "admin@elrivo.cl", "admin123"), "dashboard", "admin")
    }

    @Test
    fun emptyFieldsAreRefusedOnTheForm() {
        // One case leaves the email empty and the other gives a whitespace-only password, so blank
        // input counts as empty.
        for ((tab, email, password) in listOf(Triple(0, "", "camila123"), Triple(1, "admin@elrivo.cl", " "))) {
            val activity = login(tab, email, password)
            // refused before any request: no loading state, the form's own message, nothing started
            assertEquals("Ingresa tu email y contraseña.", activity.error().text.toString())
            assertTrue(activity.findViewById<View>(R.id.loginButton).isEnabled)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.loginProgress).visibility)
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val activity = login(0, "camila@correo.cl", "camila124")
        // Only the server rejects the wrong password, so its error text arrives asynchronously and
        // must be awaited.
        waitUntil { activity.error().visibility == View.VISIBLE }
        assertEquals("Correo o contraseña incorrectos", activity.error().text.toString())
        assertTrue(activity.findViewById<View>(R.id.loginButton).isEnabled)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(SessionCookieStore.hasSession(app))
    }

    @Test
    fun liveStoredSessionSkipsTheForm() {
        SessionMigration.applyIfNeeded(app)
        signIn("portal", "camila@correo.cl", "camila123")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val main = startedBy(activity)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // A null button shows the form was never put on screen.
        assertNull(activity.findViewById<View>(R.id.loginButton))
    }

    @Test
    fun staleStoredSessionIsClearedAndTheFormShows() {
        SessionMigration.applyIfNeeded(app)
        signIn("portal", "camila@correo.cl", "camila123")
        PortalStubServer.reset() // the server forgets every session
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The stale check needs the server, so the test waits for the form to appear before
        // checking that the session was dropped.
        waitUntil { activity.findViewById<View>(R.id.loginButton) != null }
        assertFalse(SessionCookieStore.hasSession(app))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
