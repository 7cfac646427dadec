/*
 * Couples a biometric prompt with a per-scope credential store, so that a saved login token can be
 * unlocked with a fingerprint or face. authenticate reports only success or failure and never
 * touches the store, so reading the token with getStoredToken is a separate call. Saving, checking
 * and clearing are passed straight to the store, and every scope defaults to the portal scope.
 * loginPathForScope maps a scope to the server path for the biometric login request.
 */
package cl.elrivo.portal

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Orquesta BiometricPrompt y las prefs cifradas del login (portal o admin).
 */
class BiometricAuthManager(
    private val activity: FragmentActivity,
    private val store: BiometricCredentialStore,
) {
    /**
     * Weak-class biometrics are accepted. Any status other than success, such as missing hardware
     * or no enrolled biometrics, yields false.
     */
    fun canAuthenticate(): Boolean {
        val biometricManager = BiometricManager.from(activity)
        return biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        ) == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun hasStoredLogin(scope: String = BiometricCredentialStore.SCOPE_PORTAL): Boolean = store.hasLogin(scope)

    /**
     * Blank tokens are refused before they reach the store. Otherwise the result is whether the
     * store's write ran without an exception.
     */
    fun saveToken(token: String, label: String, scope: String = BiometricCredentialStore.SCOPE_PORTAL): Boolean {
        if (token.isBlank()) return false
        return store.saveLogin(token, label, scope)
    }

    fun clearStoredLogin(scope: String = BiometricCredentialStore.SCOPE_PORTAL) = store.clear(scope)

    fun authenticate(
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        // The check is repeated here, so a caller gets an error callback instead of a prompt that
        // cannot run.
        if (!canAuthenticate()) {
            onError("Biometria no disponible en este dispositivo")
            return
        }

        // Callbacks run on the main thread, so onSuccess and onError may touch the UI directly.
        val executor = ContextCompat.getMainExecutor(activity)
        val prompt = BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onSuccess()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // Cancelling, or pressing the negative button, reports an empty message, which
                    // separates a deliberate dismissal from a real failure. Real failures pass on
                    // the system's error text.
                    when (errorCode) {
                        BiometricPrompt.ERROR_USER_CANCELED,
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                        -> onError("")
                        else -> onError(errString.toString())
                    }
                }
            }
        )

        // BiometricPrompt requires negative button text when no device-credential fallback is
        // allowed.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_prompt_title))
            .setSubtitle(activity.getString(R.string.biometric_prompt_subtitle))
            .setNegativeButtonText(activity.getString(R.string.biometric_prompt_cancel))
            .build()

        prompt.authenticate(info)
    }

    fun getDeviceId(): String = store.getOrCreateDeviceId()

    fun getStoredToken(scope: String = BiometricCredentialStore.SCOPE_PORTAL): String? = store.getToken(scope)

    companion object {
        fun from(context: Context, activity: FragmentActivity): BiometricAuthManager =
            BiometricAuthManager(activity, BiometricCredentialStore(context))

        // Scopes are matched the way the store normalizes them. For example, "Admin " picks the
        // admin path, and any unknown scope falls back to the portal path.
        fun loginPathForScope(scope: String): String = when (scope.trim().lowercase()) {
            BiometricCredentialStore.SCOPE_ADMIN ->
                "/app/index.php?page=login&action=biometric-login"
            else ->
                "/app/index.php?page=portal&action=biometric-login"
        }
    }
}
