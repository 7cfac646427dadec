/*
 * Decides whether to show a native login form or go straight to the main screen, then runs that
 * form. With native login turned off it opens MainActivity at once; otherwise a stored session is
 * first checked against the server on a worker thread, and the form appears only if there is no
 * session or the check fails. On the form, the tab chosen sets `selectedRole`, which in turn sets
 * the colours, the biometric scope, whether the register link shows, and the role sent to
 * `MobileAuthApi`. Password and biometric logins both make their network call on a background
 * thread and return to the UI thread to clear the loading state. They then either call `openMain`
 * or show an error.
 */
package cl.elrivo.portal

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import cl.elrivo.portal.databinding.ActivityLoginBinding
import com.google.android.material.tabs.TabLayout
import kotlin.concurrent.thread

/**
 * `binding` and `biometricAuth` are set only by `showLoginForm`, so the direct-to-main and splash
 * paths leave them uninitialized.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var biometricAuth: BiometricAuthManager
    /**
     * Holds only `ROLE_PORTAL` or `ROLE_ADMIN`, because every assignment maps any other value to
     * `ROLE_PORTAL`.
     */
    private var selectedRole: String = ROLE_PORTAL

    override fun onCreate(savedInstanceState: Bundle?) {
        // A condition that is always false lets the system splash close on the first frame,
        // instead of staying up while the session is validated.
        installSplashScreen().setKeepOnScreenCondition { false }
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)

        if (!BuildConfig.USE_NATIVE_LOGIN) {
            // A null redirect means MainActivity receives no `start_url` extra.
            openMain(null)
            return
        }

        // Runs before the `hasSession` check, so any change it makes is in place when that check
        // runs.
        SessionMigration.applyIfNeeded(this)
        if (SessionCookieStore.hasSession(this)) {
            setContentView(R.layout.activity_native_splash)
            // Looking up a nullable `TextView` with a safe call means a layout without
            // `splashVersion` leaves the label unset instead of crashing.
            findViewById<TextView?>(R.id.splashVersion)?.text = getString(R.string.splash_version_label, BuildConfig.VERSION_NAME)
            // A stored session is checked against the server before skipping the login form.
            thread {
                // The remote check blocks, so it runs off the main thread. The result is passed
                // back through `runOnUiThread` because both outcomes change views or start an
                // activity.
                val validSession = SessionValidator.hasRemoteSession(this)
                runOnUiThread {
                    if (validSession) {
                        openMain(null)
                    } else {
                        // The rejected session is cleared before the form is shown, so the form
                        // starts from a logged-out state.
                        SessionCookieStore.clear(this)
                        showLoginForm()
                    }
                }
            }
            return
        }

        showLoginForm()
    }

    /**
     * Order matters here. `binding` must exist before anything touches views, and `biometricAuth`
     * must exist before `updateBiometricVisibility`. `setupTabs` restores the role without firing
     * the tab listener, so the theme and the biometric button are applied explicitly afterward.
     */
    private fun showLoginForm() {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        biometricAuth = BiometricAuthManager.from(this, this)
        setupTabs()

        binding.loginButton.setOnClickListener { submitPasswordLogin() }
        binding.biometricButton.setOnClickListener { submitBiometricLogin() }
        binding.forgotPasswordLink.setOnClickListener { openForgotPassword() }
        binding.registerLink.setOnClickListener { openRegister() }
        binding.loginVersion.text = "v${BuildConfig.VERSION_NAME}"

        applySystemLoginTheme()
        updateBiometricVisibility()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change can arrive while only the splash layout is shown, and touching
        // `binding` then would throw.
        if (::binding.isInitialized) {
            applySystemLoginTheme()
        }
    }

    /**
     * Keeps only the night bits of `uiMode`, so a night mode that is undefined or not set counts
     * as light.
     */
    private fun isDarkMode(): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    private fun applySystemLoginTheme() {
        val dark = isDarkMode()
        binding.root.setBackgroundResource(R.drawable.bg_login_screen)
        @Suppress("DEPRECATION")
        window.statusBarColor = if (dark) 0xFF0B1220.toInt() else 0xFFF8FAFC.toInt()
        // Light status-bar appearance gives dark icons, so it is turned on only when the
        // background is light. The role theme is reapplied next because its colours also depend on
        // dark mode.
        WindowInsetsControllerCompat(window, binding.root).isAppearanceLightStatusBars = !dark
        applyRoleTheme()
    }

    private fun setupTabs() {
        binding.loginTabs.addTab(binding.loginTabs.newTab().setText(R.string.login_tab_socio))
        binding.loginTabs.addTab(binding.loginTabs.newTab().setText(R.string.login_tab_admin))

        // A missing or unknown stored role falls back to portal; only an exact `ROLE_ADMIN` match
        // restores the admin tab.
        selectedRole = if (SessionCookieStore.getLastRole(this) == ROLE_ADMIN) ROLE_ADMIN else ROLE_PORTAL
        if (selectedRole == ROLE_ADMIN) {
            // Index 1 is the admin tab because it was added second. The tab is selected before the
            // listener is registered, so no callback fires for this restore.
            binding.loginTabs.getTabAt(1)?.select()
        }

        binding.loginTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or position 0 means portal.
                selectedRole = if (tab?.position == 1) ROLE_ADMIN else ROLE_PORTAL
                applyRoleTheme()
                updateBiometricVisibility()
                hideError()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        })
    }

    /**
     * `primary` depends only on the role, while every other colour depends only on dark mode. That
     * lets both the tab listener and `onConfigurationChanged` reapply everything from current
     * state with this one call.
     */
    private fun applyRoleTheme() {
        val isAdmin = selectedRole == ROLE_ADMIN
        val dark = isDarkMode()
        val primary = ContextCompat.getColor(
            this,
            if (isAdmin) R.color.login_admin_primary else R.color.login_portal_primary,
        )

        val cardBg = if (dark) 0xF0111827.toInt() else 0xFFFFFFFF.toInt()
        val formBg = if (dark) 0xFF1E293B.toInt() else 0xFFFFFFFF.toInt()
        val inputBg = if (dark) 0xFF334155.toInt() else 0xFFFFFFFF.toInt()
        val textPrimary = if (dark) 0xFFF8FAFC.toInt() else 0xFF0F172A.toInt()
        val hintColor = if (dark) 0xFF94A3B8.toInt() else 0xFF64748B.toInt()
        val iconTint = if (dark) 0xFF94A3B8.toInt() else 0xFF64748B.toInt()
        val strokeDefault = if (dark) 0xFF475569.toInt() else 0xFFE2E8F0.toInt()
        val tabsBg = if (dark) 0xFF1E293B.toInt() else 0xFFF1F5F9.toInt()
        val tabsStroke = if (dark) 0xFF475569.toInt() else 0xFFE2E8F0.toInt()
        val linkMuted = if (dark) 0xFF94A3B8.toInt() else 0xFF64748B.toInt()
        val errorBg = if (dark) 0xFF3F1D1D.toInt() else 0xFFFEF2F2.toInt()

        binding.loginCard.setCardBackgroundColor(cardBg)
        binding.loginForm.setBackgroundColor(formBg)
        binding.loginHeader.setBackgroundResource(
            if (isAdmin) R.drawable.bg_login_header_admin else R.drawable.bg_login_header_portal,
        )
        binding.loginBadge.setText(
            if (isAdmin) R.string.login_badge_admin else R.string.login_badge_portal,
        )
        binding.loginHeaderSubtitle.setText(
            if (isAdmin) R.string.login_header_admin else R.string.login_header_portal,
        )
        binding.loginButton.backgroundTintList = ColorStateList.valueOf(primary)
        binding.biometricButton.strokeColor = ColorStateList.valueOf(primary)
        binding.biometricButton.setTextColor(primary)
        binding.biometricButton.iconTint = ColorStateList.valueOf(primary)
        binding.forgotPasswordLink.setTextColor(primary)
        binding.loginProgress.setIndicatorColor(primary)
        binding.registerLink.setTextColor(linkMuted)
        binding.biometricDivider.setTextColor(linkMuted)
        binding.errorText.setBackgroundColor(errorBg)

        val inputBgState = ColorStateList.valueOf(inputBg)
        // A `ColorStateList` uses the first matching state set. The focused entry gets `primary`,
        // and the empty set after it matches every other state. If the empty set came first, it
        // would also catch focused boxes.
        val strokeStates = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(),
            ),
            intArrayOf(primary, strokeDefault),
        )
        // Converts 10 dp to pixels; for example, a density of 3.0 gives 30 px.
        val cornerPx = 10f * resources.displayMetrics.density

        for (layout in listOf(binding.emailInputLayout, binding.passwordInputLayout)) {
            layout.setBoxStrokeColorStateList(strokeStates)
            layout.setBoxBackgroundColorStateList(inputBgState)
            // `boxStrokeWidth` is in pixels, so this is 2 px at any density, unlike the
            // density-scaled corners.
            layout.boxStrokeWidth = 2
            layout.hintTextColor = ColorStateList.valueOf(hintColor)
            layout.defaultHintTextColor = ColorStateList.valueOf(hintColor)
            layout.setStartIconTintList(ColorStateList.valueOf(iconTint))
            layout.setEndIconTintList(ColorStateList.valueOf(iconTint))
            layout.shapeAppearanceModel = layout.shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(cornerPx)
                .build()
        }

        binding.emailInputLayout.setStartIconDrawable(R.drawable.ic_login_email)
        binding.passwordInputLayout.setStartIconDrawable(R.drawable.ic_login_lock)
        binding.emailInput.setTextColor(textPrimary)
        binding.passwordInput.setTextColor(textPrimary)

        binding.loginTabs.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 10f * resources.displayMetrics.density
            setColor(tabsBg)
            // The stroke width is truncated to an int; a density of 2.625 gives 5.25, which
            // becomes 5 px.
            setStroke((2 * resources.displayMetrics.density).toInt(), tabsStroke)
        }
        styleLoginTabs(isAdmin, primary, dark)

        // The register link is hidden for admin and shown for portal.
        binding.registerLink.visibility = if (isAdmin) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the tab indicator with a per-tab background: the role's selected drawable on the
     * selected tab, transparent on the others. Tab labels are found by scanning the tab view's
     * children for `TextView`s. Padding is set as raw pixels.
     */
    private fun styleLoginTabs(isAdmin: Boolean, primary: Int, dark: Boolean) {
        val selectedBg = if (isAdmin) {
            R.drawable.tab_login_admin_selected
        } else {
            R.drawable.tab_login_portal_selected
        }
        binding.loginTabs.setSelectedTabIndicator(null)

        for (i in 0 until binding.loginTabs.tabCount) {
            val tab = binding.loginTabs.getTabAt(i) ?: continue
            val selected = tab.isSelected
            tab.view.setBackgroundResource(if (selected) selectedBg else android.R.color.transparent)
            tab.view.setPadding(0, 8, 0, 8)

            val textColor = when {
                selected -> ContextCompat.getColor(this, android.R.color.white)
                dark -> 0xFF94A3B8.toInt()
                else -> 0xFF64748B.toInt()
            }
            for (j in 0 until tab.view.childCount) {
                val child = tab.view.getChildAt(j)
                if (child is TextView) {
                    child.setTextColor(textColor)
                    child.textSize = 14f
                    child.setTypeface(
                        child.typeface,
                        if (selected) Typeface.BOLD else Typeface.NORMAL,
                    )
                }
            }
        }
    }

    private fun biometricScope(): String =
        if (selectedRole == ROLE_ADMIN) ROLE_ADMIN else ROLE_PORTAL

    private fun updateBiometricVisibility() {
        // Both checks must pass, and the stored-login check uses the current tab's scope, so the
        // button can be visible on one tab and gone on the other.
        val available = biometricAuth.canAuthenticate() && biometricAuth.hasStoredLogin(biometricScope())
        val visibility = if (available) View.VISIBLE else View.GONE
        binding.biometricButton.visibility = visibility
        binding.biometricDivider.visibility = visibility
    }

    private fun submitPasswordLogin() {
        // The email is trimmed but the password is not. Null text becomes empty and therefore
        // fails the blank check.
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        val password = binding.passwordInput.text?.toString().orEmpty()
        if (email.isBlank() || password.isBlank()) {
            showError("Ingresa tu email y contraseña.")
            return
        }

        hideError()
        // Loading disables the buttons and inputs, which stops a second tap from starting another
        // request while this thread runs.
        setLoading(true)
        thread {
            val result = MobileAuthApi.login(this, selectedRole, email, password)
            runOnUiThread {
                setLoading(false)
                if (result.ok) {
                    openMain(result.redirect)
                } else {
                    // A failed result with no error text falls back to this generic message.
                    showError(result.error ?: "No fue posible iniciar sesión")
                }
            }
        }
    }

    private fun submitBiometricLogin() {
        // The first lambda runs after a successful biometric prompt and the second receives a
        // failure message. A blank failure message leaves the current error state unchanged.
        biometricAuth.authenticate(
            {
                hideError()
                setLoading(true)
                thread {
                    // The scope is read when the worker thread starts, so it reflects whichever
                    // tab is selected at that moment.
                    val result = MobileAuthApi.biometricLogin(this, biometricScope())
                    runOnUiThread {
                        setLoading(false)
                        if (result.ok) {
                            openMain(result.redirect)
                        } else {
                            showError(result.error ?: "No fue posible iniciar sesión")
                        }
                    }
                }
            },
            { message ->
                if (message.isNotBlank()) {
                    showError(message)
                }
            },
        )
    }

    private fun openForgotPassword() {
        startActivity(
            Intent(this, ForgotPasswordActivity::class.java).apply {
                // Passes the current role on, so the reset screen knows which role the user was
                // on.
                putExtra(ForgotPasswordActivity.EXTRA_ROLE, selectedRole)
            },
        )
    }

    private fun openRegister() {
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    private fun openMain(redirect: String?) {
        // The session is handed to the WebView before MainActivity is started.
        SessionCookieStore.ensureWebViewSession(this, MobileAuthApi.appBaseUrl(this))
        val intent = Intent(this, MainActivity::class.java).apply {
            // Only a non-blank redirect becomes `start_url`; both null and "" omit the extra.
            redirect?.takeIf { it.isNotBlank() }?.let { putExtra("start_url", it) }
            putExtra("fresh_login", true)
            // `CLEAR_TASK` together with `NEW_TASK` empties the back stack, so pressing back in
            // MainActivity cannot return here; `finish()` also closes this screen.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        finish()
    }

    private fun setLoading(loading: Boolean) {
        // Only the progress bar, the two buttons and the two inputs are toggled. The tabs and
        // links stay usable during a request.
        binding.loginProgress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.loginButton.isEnabled = !loading
        binding.biometricButton.isEnabled = !loading
        binding.emailInput.isEnabled = !loading
        binding.passwordInput.isEnabled = !loading
    }

    private fun showError(message: String) {
        binding.errorText.visibility = View.VISIBLE
        binding.errorText.text = message
    }

    private fun hideError() {
        binding.errorText.visibility = View.GONE
        // The text is cleared as well as hidden, so a later `showError` always starts from an
        // empty label.
        binding.errorText.text = ""
    }

    companion object {
        /**
         * These values are used as the login role, the biometric scope, the stored last role and
         * the forgot-password extra.
         */
        const val ROLE_PORTAL = "portal"
        const val ROLE_ADMIN = "admin"
    }
}
