/*
 * Password-reset screen for two roles, chosen by EXTRA_ROLE. The value "admin" hides the RUT field
 * and uses the admin colors and texts, and any other value behaves as the portal. submit validates
 * the input, calls MobileAuthApi.forgotPassword on a worker thread and then returns to the UI
 * thread to show success, an error or a gym picker. When the server asks for a gym,
 * showGymSelection fills the dropdown and records the pick in selectedGymId, which the next submit
 * sends only while the gym field is visible. Colors are reapplied when the configuration changes,
 * for example when dark mode is toggled.
 */
package cl.elrivo.portal

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import cl.elrivo.portal.databinding.ActivityForgotPasswordBinding
import kotlin.concurrent.thread

class ForgotPasswordActivity : AppCompatActivity() {
    private lateinit var binding: ActivityForgotPasswordBinding

    private var role: String = "portal"
    /**
     * 0 means no gym has been chosen, and only a positive id is ever sent.
     */
    private var selectedGymId: Int = 0
    private var gymOptions: List<MobileAuthApi.GymOption> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_ElriVo_Login)
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, true)

        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        role = intent.getStringExtra(EXTRA_ROLE) ?: "portal"
        binding.rutInputLayout.visibility = if (isAdmin()) View.GONE else View.VISIBLE

        binding.submitButton.setOnClickListener { submit() }
        binding.backLink.setOnClickListener { finish() }

        applyTheme()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The guard skips theming if the callback arrives before onCreate has inflated the
        // binding.
        if (::binding.isInitialized) {
            applyTheme()
        }
    }

    private fun isAdmin(): Boolean = role == "admin"

    private fun isDarkMode(): Boolean {
        // Masking uiMode keeps only the night bits, so other flags in uiMode do not affect the
        // comparison.
        val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return night == Configuration.UI_MODE_NIGHT_YES
    }

    private fun applyTheme() {
        val admin = isAdmin()
        val brand = ContextCompat.getColor(
            this,
            if (admin) R.color.login_admin_primary else R.color.login_portal_primary,
        )
        val dark = isDarkMode()

        binding.forgotHeader.setBackgroundResource(
            if (admin) R.drawable.bg_login_header_admin else R.drawable.bg_login_header_portal,
        )
        binding.forgotBadge.setText(if (admin) R.string.login_badge_admin else R.string.login_badge_portal)
        binding.forgotSubtitle.setText(if (admin) R.string.forgot_subtitle_admin else R.string.forgot_subtitle_portal)
        binding.submitButton.backgroundTintList = ColorStateList.valueOf(brand)
        binding.backLink.setTextColor(brand)
        binding.progress.setIndicatorColor(brand)

        // Dark mode uses fixed dark colors for the card and form, while light mode uses white for
        // both.
        val cardColor = if (dark) 0xF0111827.toInt() else Color.WHITE
        val formColor = if (dark) 0xFF1E293B.toInt() else Color.WHITE
        binding.forgotCard.setCardBackgroundColor(cardColor)
        binding.forgotForm.setBackgroundColor(formColor)
    }

    private fun submit() {
        hideMessages()

        // Trimming makes an input of only spaces count as blank.
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        if (email.isBlank()) {
            showError("Ingresa tu correo electrónico.")
            return
        }

        // Admins send a null RUT, so the request carries no RUT for that role.
        val rut = if (!isAdmin()) {
            binding.rutInput.text?.toString()?.trim().orEmpty()
        } else {
            null
        }

        if (!isAdmin() && rut.isNullOrBlank()) {
            showError("Ingresa tu RUT.")
            return
        }

        // Example: if the layout is visible but nothing has been picked yet, selectedGymId is 0
        // and gymId is null. After a pick with id 7, gymId is 7.
        val gymId = if (binding.gymInputLayout.visibility == View.VISIBLE && selectedGymId > 0) {
            selectedGymId
        } else {
            null
        }

        setLoading(true)
        // The request runs off the main thread, and every view change happens inside runOnUiThread
        // because views may only be touched on the UI thread.
        thread {
            val result = MobileAuthApi.forgotPassword(
                context = this,
                role = role,
                email = email,
                rut = rut,
                gymId = gymId,
            )
            runOnUiThread {
                setLoading(false)
                when {
                    // needsGymSelect is checked before ok, so a request for a gym is never shown
                    // as success or as a plain failure.
                    result.needsGymSelect -> showGymSelection(result.gyms, result.error)
                    result.ok -> showSuccess(result.message ?: "Revisa tu correo para continuar.")
                    else -> showError(result.error ?: "No fue posible enviar la solicitud.")
                }
            }
        }
    }

    private fun showGymSelection(gyms: List<MobileAuthApi.GymOption>, notice: String?) {
        gymOptions = gyms
        if (gyms.isEmpty()) {
            showError(notice ?: "Selecciona un gimnasio para continuar.")
            return
        }

        binding.gymInputLayout.visibility = View.VISIBLE
        val labels = gyms.map { it.nombre }
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, labels)
        binding.gymInput.setAdapter(adapter)
        // The listener maps the list position to the id from this call's gyms list, and an
        // out-of-range position resets the selection to 0.
        binding.gymInput.setOnItemClickListener { _, _, position, _ ->
            selectedGymId = gyms.getOrNull(position)?.id ?: 0
        }
        // A single gym is preselected so the user can resubmit at once. Passing false to setText
        // stops the dropdown from filtering or opening.
        if (gyms.size == 1) {
            selectedGymId = gyms[0].id
            binding.gymInput.setText(gyms[0].nombre, false)
        }
        // The server notice, or a default prompt, is shown in the error text to tell the user to
        // pick a gym and submit again.
        showError(notice ?: "Selecciona el gimnasio y vuelve a enviar.")
    }

    private fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.submitButton.isEnabled = !loading
        binding.emailInput.isEnabled = !loading
        binding.rutInput.isEnabled = !loading
        binding.gymInput.isEnabled = !loading
    }

    private fun showError(message: String) {
        binding.errorText.visibility = View.VISIBLE
        binding.errorText.text = message
        binding.successText.visibility = View.GONE
    }

    private fun showSuccess(message: String) {
        binding.successText.visibility = View.VISIBLE
        binding.successText.text = message
        binding.errorText.visibility = View.GONE
        // The button stays disabled after success because setLoading(false) has already run before
        // this method is called.
        binding.submitButton.isEnabled = false
    }

    private fun hideMessages() {
        binding.errorText.visibility = View.GONE
        binding.successText.visibility = View.GONE
    }

    companion object {
        const val EXTRA_ROLE = "extra_role"
    }
}
