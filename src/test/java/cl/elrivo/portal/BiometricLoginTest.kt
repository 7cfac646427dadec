/*
 * Tests fingerprint sign-in from LoginActivity. Sensor availability is set through Robolectric's
 * biometric manager shadow, and a successful touch is simulated through the prompt shadow. enroll
 * registers a token on the server for this device's id and stores it the same way the app does.
 * The tests cover when the button appears, where a successful login lands, what state it stores,
 * and how a revoked token is reported.
 */
package cl.elrivo.portal

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import cl.elrivo.stub.PortalStubServer
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Fingerprint login from LoginActivity (Robolectric's biometric shadows are the sensor). */
class BiometricLoginTest : PortalTest() {
    private fun sensor(available: Boolean) =
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(available)

    /** Enrols [email] on the server for this device's id and keeps the token as the app does after enrolling. */
    private fun enroll(email: String, role: String = "portal"): String {
        // The device id created here must match the one the login later sends, or the server
        // rejects the token.
        val store = BiometricCredentialStore(app)
        val token = PortalStubServer.enrollFingerprint(email, store.getOrCreateDeviceId(), role)
        store.saveLogin(token, email, role)
        return token
    }

    private fun loginScreen(tab: Int = 0): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
            it.findViewById<TabLayout>(R.id.loginTabs).getTabAt(tab)!!.select()
        }

    private fun LoginActivity.fingerprintButton(): View = findViewById(R.id.biometricButton)

    /** Taps the fingerprint button and lets the sensor accept the finger. */
    private fun touchSensor(activity: LoginActivity): LoginActivity {
        activity.fingerprintButton().performClick()
        // The looper is idled so the prompt is showing before the successful touch is simulated.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        return activity
    }

    @Test
    fun enrolledFingerprintSignsIn() {
        sensor(true)
        enroll("camila@correo.cl")
        val activity = loginScreen()
        assertEquals(View.VISIBLE, activity.fingerprintButton().visibility)
        val main = startedBy(touchSensor(activity))
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // A member lands on the portal page.
        assertEquals("${PortalStubServer.BASE_URL}index.php?page=portal", main.getStringExtra("start_url"))
        // The session id is the text after the first '=' of the stored session cookie. The stored
        // CSRF token must be the one the server issues for that id.
        val sid = SessionCookieStore.getCookies(app).single { it.startsWith("PHPSESSID=") }.substringAfter('=')
        assertEquals(PortalStubServer.csrfToken(sid), SessionCookieStore.getCsrfToken(app))
    }

    @Test
    fun revokedTokenShowsTheServersError() {
        sensor(true)
        enroll("camila@correo.cl")
        // enrolling the device again on the server revokes the token the app holds
        PortalStubServer.enrollFingerprint("camila@correo.cl", BiometricCredentialStore(app).getOrCreateDeviceId())
        // The login now sends the stale token and gets the server's rejection.
        val activity = touchSensor(loginScreen())
        val error = activity.findViewById<TextView>(R.id.errorText)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals("Huella no válida o expirada", error.text.toString())
        // A failed fingerprint login leaves no session behind.
        assertEquals(false, SessionCookieStore.hasSession(app))
    }

    @Test
    fun buttonNeedsBothTheSensorAndAStoredToken() {
        // A sensor without a token hides the button, and a token without a sensor hides it too.
        sensor(true)
        assertEquals(View.GONE, loginScreen().fingerprintButton().visibility)
        enroll("camila@correo.cl")
        sensor(false)
        assertEquals(View.GONE, loginScreen().fingerprintButton().visibility)
    }

    @Test
    fun adminTabUsesTheStaffToken() {
        sensor(true)
        enroll("admin@elrivo.cl", "admin")
        // A staff token is ignored on the member tab (0) and used on the admin tab (1), which
        // stores the admin role.
        assertEquals(View.GONE, loginScreen(0).fingerprintButton().visibility)
        val activity = loginScreen(1)
        assertEquals(View.VISIBLE, activity.fingerprintButton().visibility)
        val main = startedBy(touchSensor(activity))
        assertEquals("${PortalStubServer.BASE_URL}index.php?page=dashboard", main.getStringExtra("start_url"))
        assertEquals("admin", SessionCookieStore.getLastRole(app))
    }
}
