/*
 * Tests password reset as opened from the login link. forgotScreen selects a tab, taps the link,
 * checks that ForgotPasswordActivity was started and builds it from that intent, so the tab's
 * choice carries over. submit fills the email and RUT and taps submit, and answered waits until
 * the progress view is gone. The server's record of reset requests shows which role and gym each
 * successful request carried.
 */
package cl.elrivo.portal

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import cl.elrivo.stub.PortalStubServer
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Password reset, opened from LoginActivity's link on either tab. */
class ForgotPasswordTest : PortalTest() {
    private fun forgotScreen(tab: Int = 0): ForgotPasswordActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TabLayout>(R.id.loginTabs).getTabAt(tab)!!.select()
        login.findViewById<View>(R.id.forgotPasswordLink).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(ForgotPasswordActivity::class.java.name, intent.component!!.className)
        // The activity is built from the started intent so its extras reach it.
        return Robolectric.buildActivity(ForgotPasswordActivity::class.java, intent).setup().get()
    }

    /**
     * The RUT defaults to empty for the staff tab, which has no RUT field.
     */
    private fun ForgotPasswordActivity.submit(email: String, rut: String = "") {
        findViewById<EditText>(R.id.emailInput).setText(email)
        findViewById<EditText>(R.id.rutInput).setText(rut)
        findViewById<View>(R.id.submitButton).performClick()
    }

    private fun ForgotPasswordActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits for the server's answer: the progress shows while the request runs. */
    private fun ForgotPasswordActivity.answered() = waitUntil { findViewById<View>(R.id.progress).visibility == View.GONE }

    @Test
    fun memberOfTwoGymsPicksTheGymAndGetsTheMessage() {
        val activity = forgotScreen()
        // This first submit gets back a gym choice instead of a success message.
        activity.submit("vale@correo.cl", "17456789-3")
        activity.answered()
        val gym = activity.findViewById<AutoCompleteTextView>(R.id.gymInput)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gymInputLayout).visibility)
        assertEquals("Tu correo está registrado en más de un gimnasio. Selecciona uno.", activity.text(R.id.errorText))
        val labels = (0 until gym.adapter.count).map { gym.adapter.getItem(it).toString() }
        assertEquals(listOf("ElriVo Centro", "ElriVo Norte"), labels)
        // the user picks "ElriVo Norte" from the dropdown
        gym.setText(labels[1], false)
        // setText with false does not fire the listener, so it is called directly with position 1,
        // the second label, as a tap on the dropdown would do.
        gym.onItemClickListener.onItemClick(null, null, 1, 1L)
        activity.findViewById<View>(R.id.submitButton).performClick()
        activity.answered()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.successText).visibility)
        assertEquals(
            "Te enviamos un correo a vale@correo.cl con las instrucciones para restablecer tu contraseña.",
            activity.text(R.id.successText),
        )
        // Exactly one reset request was recorded, made by the second submit with the member role
        // and gym 2.
        assertEquals(listOf("portal" to 2), PortalStubServer.resetRequests().map { it.role to it.gymId })
    }

    @Test
    fun missingEmailOrRutIsRefusedOnTheForm() {
        val activity = forgotScreen()
        // The email is checked before the RUT, so each submit reports the first missing field.
        activity.submit("", "12.345.678-5")
        assertEquals("Ingresa tu correo electrónico.", activity.text(R.id.errorText))
        activity.submit("camila@correo.cl", "")
        assertEquals("Ingresa tu RUT.", activity.text(R.id.errorText))
        // An enabled button and a hidden progress view show that neither submit reached the
        // server.
        assertTrue(activity.findViewById<View>(R.id.submitButton).isEnabled) // no request ran
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun unknownEmailShowsTheServersError() {
        val activity = forgotScreen()
        activity.submit("nadie@correo.cl", "11.111.111-1")
        activity.answered()
        assertEquals("No encontramos una cuenta con ese correo.", activity.text(R.id.errorText))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.successText).visibility)
        // A rejected email records no reset request.
        assertTrue(PortalStubServer.resetRequests().isEmpty())
    }

    @Test
    fun staffResetFromTheAdminTabNeedsNoRut() {
        val activity = forgotScreen(tab = 1)
        // The admin tab hides the RUT field, so submit sends an empty RUT.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rutInputLayout).visibility)
        activity.submit("admin@elrivo.cl")
        activity.answered()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.successText).visibility)
        assertEquals(listOf("admin"), PortalStubServer.resetRequests().map { it.role })
    }
}
