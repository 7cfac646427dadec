/*
 * Runs a two-step sign-up screen: the user first picks a gym from a grid, then fills in a form and
 * submits it. loadGyms fetches the gym list on a worker thread and hands it to renderGymList on
 * the UI thread. Tapping a tile calls selectGym, which stores the gym and any terms, then swaps
 * the picker section for the form. showGymPicker swaps back and clears that choice. The selection
 * fields are filled by UI callbacks and read by submitRegister, which checks the form locally and
 * then calls MobileAuthApi.register off the main thread.
 */
package cl.elrivo.portal

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.GridLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import cl.elrivo.portal.databinding.ActivityRegisterBinding
import cl.elrivo.portal.databinding.ItemRegisterGymBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread

class RegisterActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRegisterBinding
    /**
     * Locale.US keeps the digits in the value sent to the API in ASCII whatever the device locale
     * is. For example, 5 March 1999 is stored as "1999-03-05" but shown in the field as
     * "05/03/1999".
     */
    private val apiDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val displayDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale("es", "CL"))
    private var gyms: List<MobileAuthApi.GymOption> = emptyList()
    private var selectedGym: MobileAuthApi.GymOption? = null
    private var selectedTerminos: MobileAuthApi.GymTerminos? = null
    /**
     * Both fields stay blank until the picker or dropdown callbacks set them. submitRegister
     * treats a blank value as a missing required field.
     */
    private var selectedFecha: String = ""
    private var selectedGenero: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that it applies to the window that is
        // created there.
        setTheme(R.style.Theme_ElriVo_Login)
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupGenderDropdown()

        binding.fechaInput.setOnClickListener { pickBirthDate() }
        binding.changeGymButton.setOnClickListener { showGymPicker() }
        binding.submitButton.setOnClickListener { submitRegister() }
        binding.backLink.setOnClickListener { finish() }
        binding.terminosPdfButton.setOnClickListener { openTerminosPdf() }

        applyTheme()
        loadGyms()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The guard avoids touching the lateinit binding before onCreate has assigned it. After a
        // configuration change, such as switching night mode, it reapplies the colours.
        if (::binding.isInitialized) {
            applyTheme()
        }
    }

    /**
     * labels and values are parallel lists, and the clicked position indexes into values. Only
     * picking an item sets selectedGenero, so text typed into the field is never sent.
     */
    private fun setupGenderDropdown() {
        val labels = listOf("Masculino", "Femenino", "Otro / Prefiero no decir")
        val values = listOf("masculino", "femenino", "otro")
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, labels)
        binding.generoInput.setAdapter(adapter)
        binding.generoInput.setOnItemClickListener { _, _, position, _ ->
            selectedGenero = values.getOrElse(position) { "" }
        }
    }

    /**
     * The primary colour comes from resources, while the card and body backgrounds are chosen per
     * mode. It runs at creation and again on every configuration change.
     */
    private fun applyTheme() {
        val primary = ContextCompat.getColor(this, R.color.login_portal_primary)
        val isDark = isDarkMode()
        binding.submitButton.backgroundTintList = ColorStateList.valueOf(primary)
        binding.backLink.setTextColor(primary)
        binding.progress.setIndicatorColor(primary)
        binding.selectedGymLabel.setTextColor(primary)
        binding.registerCard.setCardBackgroundColor(
            if (isDark) Color.parseColor("#F0111827") else Color.WHITE
        )
        binding.registerBody.setBackgroundColor(
            if (isDark) Color.parseColor("#FF1E293B") else Color.WHITE
        )
    }

    private fun isDarkMode(): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    private fun loadGyms() {
        setLoading(true)
        thread {
            val (list, error) = MobileAuthApi.fetchRegisterGyms(this)
            runOnUiThread {
                setLoading(false)
                // An error only shows its text when no gyms came back. If the list is non-empty,
                // any error is ignored and the grid is shown.
                if (error != null && list.isEmpty()) {
                    binding.gymEmptyText.visibility = View.VISIBLE
                    binding.gymEmptyText.text = error
                    return@runOnUiThread
                }
                gyms = list
                // If the list is empty with no error, the empty-state view appears with whatever
                // text it already has.
                if (list.isEmpty()) {
                    binding.gymEmptyText.visibility = View.VISIBLE
                } else {
                    binding.gymEmptyText.visibility = View.GONE
                    renderGymList(list)
                }
            }
        }
    }

    private fun renderGymList(list: List<MobileAuthApi.GymOption>) {
        // Clearing the grid first stops a repeated call from adding duplicate tiles.
        binding.gymGrid.removeAllViews()
        val inflater = LayoutInflater.from(this)
        val density = resources.displayMetrics.density
        val columnCount = 2
        val spacingPx = (12f * density).toInt()

        list.forEachIndexed { index, gym ->
            val itemBinding = ItemRegisterGymBinding.inflate(inflater, binding.gymGrid, false)
            itemBinding.gymName.text = gym.nombre
            RemoteImageLoader.loadInto(itemBinding.gymLogo, gym.logoUrl, R.drawable.ic_admin_nav_dumbbell)
            itemBinding.root.setOnClickListener { selectGym(gym) }

            // Tiles fill row by row in two columns, so index 5 lands at row 2, column 1.
            val row = index / columnCount
            val col = index % columnCount
            val params = GridLayout.LayoutParams(
                GridLayout.spec(row),
                GridLayout.spec(col, 1f),
            ).apply {
                // A width of 0 combined with a column weight of 1f splits the grid width equally
                // between the two columns.
                width = 0
                // Each column gives half the spacing to the inner edge. At density 2.0, spacingPx
                // is 24, so each tile gets 12px and the gap is 24px, with a 12dp bottom margin
                // under each row.
                setMargins(
                    if (col == 0) 0 else spacingPx / 2,
                    0,
                    if (col == 0) spacingPx / 2 else 0,
                    (12f * density).toInt(),
                )
            }
            binding.gymGrid.addView(itemBinding.root, params)
        }
    }

    private fun selectGym(gym: MobileAuthApi.GymOption) {
        selectedGym = gym
        // The terms are kept only when their tiene flag is true. Otherwise selectedTerminos
        // becomes null, and bindTerminosSection hides the section.
        selectedTerminos = gym.terminos?.takeIf { it.tiene }
        binding.gymPickerSection.visibility = View.GONE
        binding.registerFormSection.visibility = View.VISIBLE
        binding.registerSubtitle.setText(R.string.register_subtitle_form)
        binding.selectedGymLabel.text = getString(R.string.register_selected_gym, gym.nombre)
        binding.selectedGymLogo.visibility = View.VISIBLE
        RemoteImageLoader.loadInto(binding.selectedGymLogo, gym.logoUrl, R.drawable.ic_admin_nav_dumbbell)
        bindTerminosSection()
    }

    private fun bindTerminosSection() {
        val terminos = selectedTerminos
        if (terminos == null) {
            binding.terminosSection.visibility = View.GONE
            binding.terminosCheckbox.isChecked = false
            return
        }

        binding.terminosSection.visibility = View.VISIBLE
        binding.terminosTitle.text = terminos.titulo
        binding.terminosCheckbox.text = getString(R.string.register_terminos_accept)
        // The checkbox is cleared on every bind, so acceptance given for one gym never carries
        // over to another.
        binding.terminosCheckbox.isChecked = false

        val contenido = terminos.contenido.trim()
        if (contenido.isNotEmpty()) {
            binding.terminosContentScroll.visibility = View.VISIBLE
            binding.terminosContent.text = contenido
        } else {
            binding.terminosContentScroll.visibility = View.GONE
            binding.terminosContent.text = ""
        }

        // The PDF button is shown only for a non-blank trimmed URL. openTerminosPdf re-derives the
        // same trimmed value when it runs.
        val pdfUrl = terminos.pdfUrl?.trim().orEmpty()
        if (pdfUrl.isNotEmpty()) {
            binding.terminosPdfButton.visibility = View.VISIBLE
        } else {
            binding.terminosPdfButton.visibility = View.GONE
        }
    }

    private fun openTerminosPdf() {
        val pdfUrl = selectedTerminos?.pdfUrl?.trim().orEmpty()
        if (pdfUrl.isEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl))
        // If no app can handle the intent, runCatching swallows the failure and nothing happens.
        runCatching { startActivity(intent) }
    }

    private fun showGymPicker() {
        hideMessages()
        // Only the gym and its terms are cleared here. The text fields, selectedFecha and
        // selectedGenero keep their values if the user returns to the form.
        selectedGym = null
        selectedTerminos = null
        binding.terminosSection.visibility = View.GONE
        binding.terminosCheckbox.isChecked = false
        binding.selectedGymLogo.visibility = View.GONE
        binding.registerFormSection.visibility = View.GONE
        binding.gymPickerSection.visibility = View.VISIBLE
        binding.registerSubtitle.setText(R.string.register_subtitle_gym)
    }

    private fun pickBirthDate() {
        // The dialog opens 25 years before today. The same Calendar is reused in the callback,
        // where the zero-based month from the picker goes straight into cal.set.
        val cal = Calendar.getInstance()
        DatePickerDialog(
            this,
            { _, year, month, day ->
                cal.set(year, month, day)
                selectedFecha = apiDateFormat.format(cal.time)
                binding.fechaInput.setText(displayDateFormat.format(cal.time))
            },
            cal.get(Calendar.YEAR) - 25,
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
        ).show()
    }

    private fun submitRegister() {
        hideMessages()
        val gym = selectedGym
        if (gym == null) {
            showError("Selecciona un gimnasio.")
            return
        }

        // Text fields are trimmed, but the two password fields are not, so spaces in them are
        // kept.
        val nombre = binding.nombreInput.text?.toString()?.trim().orEmpty()
        val apellido = binding.apellidoInput.text?.toString()?.trim().orEmpty()
        val rut = binding.rutInput.text?.toString()?.trim().orEmpty()
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        val telefono = binding.telefonoInput.text?.toString()?.trim().orEmpty()
        val genero = selectedGenero
        val direccion = binding.direccionInput.text?.toString()?.trim().orEmpty()
        val password = binding.passwordInput.text?.toString().orEmpty()
        val passwordConfirm = binding.passwordConfirmInput.text?.toString().orEmpty()
        val codigoFamiliar = binding.codigoFamiliarInput.text?.toString()?.trim().orEmpty()

        // passwordConfirm and codigoFamiliar are not required here. Their matching and format are
        // left to MobileAuthApi.register.
        if (
            nombre.isBlank() || apellido.isBlank() || rut.isBlank() || email.isBlank() ||
            telefono.isBlank() || selectedFecha.isBlank() || genero.isBlank() ||
            direccion.isBlank() || password.isBlank()
        ) {
            showError("Completa todos los campos obligatorios.")
            return
        }

        val terminos = selectedTerminos
        val aceptaTerminos = binding.terminosCheckbox.isChecked
        // The checkbox only blocks submission when the terms are marked requerido. The checkbox
        // value is still sent in every case.
        val mustAcceptTerminos =
            terminos?.requerido == true && !aceptaTerminos
        if (mustAcceptTerminos) {
            showError(getString(R.string.register_terminos_required))
            return
        }

        setLoading(true)
        // The form values were captured above as local vals, so the worker thread does not read
        // any views. The outcome is posted back to the UI thread.
        thread {
            val result = MobileAuthApi.register(
                this,
                gym.id,
                nombre,
                apellido,
                rut,
                email,
                telefono,
                selectedFecha,
                genero,
                direccion,
                password,
                passwordConfirm,
                codigoFamiliar.ifBlank { null },
                aceptaTerminos,
            )
            runOnUiThread {
                setLoading(false)
                if (result.ok) {
                    showSuccess(result.message ?: "¡Cuenta creada!")
                    // This must come after setLoading(false), which re-enables the button. That
                    // keeps a successful account from being submitted twice.
                    binding.submitButton.isEnabled = false
                } else {
                    // If the result has no error text, a generic message is shown instead.
                    showError(result.error ?: "No fue posible crear la cuenta.")
                }
            }
        }
    }

    /**
     * The submit button is re-enabled whenever loading ends, including after the gym list finishes
     * loading.
     */
    private fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.submitButton.isEnabled = !loading
    }

    /**
     * showError and showSuccess each hide the other, so at most one message is ever visible.
     */
    private fun showError(message: String) {
        binding.errorText.visibility = View.VISIBLE
        binding.errorText.text = message
        binding.successText.visibility = View.GONE
    }

    private fun showSuccess(message: String) {
        binding.successText.visibility = View.VISIBLE
        binding.successText.text = message
        binding.errorText.visibility = View.GONE
    }

    /**
     * Both messages are cleared at the start of each submit attempt and when returning to the gym
     * picker.
     */
    private fun hideMessages() {
        binding.errorText.visibility = View.GONE
        binding.successText.visibility = View.GONE
    }
}
