/*
 * Checks where SplashActivity sends the user on launch: each test sets up a stored session or none
 * and a state of the stub server, builds the splash through its lifecycle, and reads the class of
 * the first activity it starts. Tests with a session run SessionMigration.applyIfNeeded before
 * signing in. The stub is then reset or stopped, so the splash meets a session the server no
 * longer knows or cannot reach.
 */
package cl.elrivo.portal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import cl.elrivo.stub.PortalStubServer
import org.robolectric.Robolectric

/** SplashActivity routes by the stored session and what the server says of it. */
class LaunchTest : PortalTest() {
    /**
     * Returns the class name of the activity the splash started; the !! fails the test when that
     * intent names no component.
     */
    private fun launchRoute(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return startedBy(splash).component!!.className
    }

    @Test
    fun noSessionOpensLogin() {
        assertEquals(LoginActivity::class.java.name, launchRoute())
    }

    @Test
    fun liveSessionOpensMain() {
        SessionMigration.applyIfNeeded(app)
        signIn("portal", "camila@correo.cl", "camila123")
        assertEquals(MainActivity::class.java.name, launchRoute())
    }

    @Test
    fun staleSessionIsClearedAndOpensLogin() {
        SessionMigration.applyIfNeeded(app)
        signIn("portal", "camila@correo.cl", "camila123")
        PortalStubServer.reset() // the server forgets every session
        assertEquals(LoginActivity::class.java.name, launchRoute())
        assertFalse(SessionCookieStore.hasSession(app))
    }

    @Test
    fun unreachableServerKeepsTheSessionAndOpensMain() {
        SessionMigration.applyIfNeeded(app)
        signIn("portal", "camila@correo.cl", "camila123")
        PortalStubServer.stop() // offline: the next test's start() binds the port again
        assertEquals(MainActivity::class.java.name, launchRoute())
        assertTrue(SessionCookieStore.hasSession(app))
    }
}
