/*
 * Drives RegisterActivity the way a user would, against the stub server. The gym cards come from
 * mobile/register-gyms. Picking a card reveals the form, plus a terms section for gyms that have
 * terms (only ElriVo Norte in the seed). Submitting posts mobile/register and shows the reply in
 * successText or errorText. Outcomes are checked through PortalStubServer.hasAccount and a real
 * MobileAuthApi login.
 */
package cl.elrivo.portal

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cl.elrivo.stub.PortalStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Registration, opened from LoginActivity's link. */
class RegisterTest : PortalTest() {
    /** RegisterActivity as LoginActivity's "register" link opens it, once the gyms have loaded. */
    private fun registerScreen(intent: Intent = Intent(app, RegisterActivity::class.java)): RegisterActivity {
        // The gyms load off the main thread, so the test waits until the grid has at least one
        // card.
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<ViewGroup>(R.id.gymGrid).childCount > 0 }
        return activity
    }

    private fun RegisterActivity.gymCards(): List<View> =
        findViewById<ViewGroup>(R.id.gymGrid).let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) } }

    /**
     * single() fails when no card, or more than one card, shows the name.
     */
    private fun RegisterActivity.pickGym(name: String) =
        gymCards().single { it.findViewById<TextView>(R.id.gymName).text == name }.performClick()

    private fun RegisterActivity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    private fun RegisterActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Fills every field as a user would: text fields, the birth date picker and the gender dropdown. */
    private fun RegisterActivity.fillForm(email: String) {
        type(R.id.nombreInput, "Tomás"); type(R.id.apellidoInput, "Vera"); type(R.id.rutInput, "19.876.543-2")
        type(R.id.emailInput, email); type(R.id.telefonoInput, "+56 9 8765 4321")
        type(R.id.direccionInput, "Av. Matta 1200, Santiago")
        type(R.id.passwordInput, "tomas123"); type(R.id.passwordConfirmInput, "tomas123")
        // Tapping the date field opens a DatePickerDialog, which is fetched as the latest dialog
        // shown.
        findViewById<View>(R.id.fechaInput).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // The month is zero-based, so (1998, 2, 14) is 14 March 1998, which the field shows as
            // 14/03/1998.
            updateDate(1998, 2, 14)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Runs anything the positive click posted to the main looper before the field is read.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("14/03/1998", text(R.id.fechaInput))
        findViewById<AutoCompleteTextView>(R.id.generoInput).run {
            // filter=false sets the text without opening the dropdown. setText doesn't fire the
            // item listener, so the next line calls it for position 1 (the second option) with
            // null views.
            setText(adapter.getItem(1).toString(), false)
            onItemClickListener.onItemClick(null, null, 1, 1L)
        }
    }

    private fun RegisterActivity.submit() {
        findViewById<View>(R.id.submitButton).performClick()
        // The progress view going back to GONE is taken as the sign that the server's reply has
        // been handled.
        waitUntil { findViewById<View>(R.id.progress).visibility == View.GONE }
    }

    @Test
    fun gymsComeFromTheServerAndTheirTermsShow() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.registerLink).performClick()
        // The intent the register link started is used to build the screen, so the test covers the
        // link's target class too.
        val activity = registerScreen(shadowOf(login).nextStartedActivity)
        assertEquals(RegisterActivity::class.java.name, activity.componentName.className)
        // The cards follow the server's gym list order: Centro (id 1), then Norte (id 2).
        assertEquals(listOf("ElriVo Centro", "ElriVo Norte"),
            activity.gymCards().map { it.findViewById<TextView>(R.id.gymName).text.toString() })
        activity.pickGym("ElriVo Centro")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.registerFormSection).visibility)
        // Centro has no terms, so the section stays hidden; after the gym change, Norte's terms
        // fill it.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.terminosSection).visibility)
        activity.findViewById<View>(R.id.changeGymButton).performClick()
        activity.pickGym("ElriVo Norte")
        assertEquals("Gimnasio: ElriVo Norte", activity.text(R.id.selectedGymLabel))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.terminosSection).visibility)
        assertEquals("Reglamento ElriVo Norte", activity.text(R.id.terminosTitle))
        assertTrue(activity.text(R.id.terminosContent).startsWith("1. El socio debe presentar su QR"))
    }

    @Test
    fun completeFormCreatesAnAccountThatCanSignIn() {
        val activity = registerScreen()
        activity.pickGym("ElriVo Norte")
        activity.fillForm("tomas@correo.cl")
        activity.findViewById<CheckBox>(R.id.terminosCheckbox).performClick()
        activity.submit()
        assertEquals("¡Cuenta creada en ElriVo Norte! Ya puedes iniciar sesión.", activity.text(R.id.successText))
        // The account must land in gym 2, Norte, the one picked, not in any other gym.
        assertTrue(PortalStubServer.hasAccount("tomas@correo.cl", 2))
        // tomas exists only in gym 2, so the login matches that single account.
        assertTrue(MobileAuthApi.login(app, "portal", "tomas@correo.cl", "tomas123").ok)
    }

    @Test
    fun missingFieldsAndUnacceptedTermsAreRefused() {
        val activity = registerScreen()
        activity.pickGym("ElriVo Norte")
        activity.fillForm("tomas@correo.cl")
        activity.type(R.id.direccionInput, "")
        // The errors are asserted right after the click, with no waiting, so both refusals happen
        // on the click itself.
        activity.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("Completa todos los campos obligatorios.", activity.text(R.id.errorText))
        activity.type(R.id.direccionInput, "Av. Matta 1200, Santiago")
        activity.findViewById<View>(R.id.submitButton).performClick() // terms left unticked
        // The server's refusal names the terms title instead, so this text is the app's own.
        assertEquals("Debes aceptar los términos y condiciones.", activity.text(R.id.errorText))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
        // Neither refused click creates an account.
        assertFalse(PortalStubServer.hasAccount("tomas@correo.cl", 2))
    }

    @Test
    fun duplicateEmailShowsTheServersError() {
        val activity = registerScreen()
        // camila already has a portal account in gym 1, so the server answers 409 with the gym's
        // name, and the app shows that text.
        activity.pickGym("ElriVo Centro") // no terms to accept here
        activity.fillForm("camila@correo.cl")
        activity.submit()
        assertEquals("Ya existe una cuenta con ese correo en ElriVo Centro.", activity.text(R.id.errorText))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.successText).visibility)
    }
}
