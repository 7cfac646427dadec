/*
 * Keeps one login token and label per scope in encrypted shared preferences, and a random device
 * identifier in plain preferences. Every secure read and write goes through runSecure, which turns
 * failures into null instead of throwing. When the failure is a security exception, runSecure also
 * deletes the encrypted file. The encrypted file is opened once, at construction, with one wipe
 * and retry before an ordinary preferences file is used. Scopes are normalized, so only the portal
 * and admin keys are ever written.
 */
package cl.elrivo.portal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.GeneralSecurityException
import java.util.UUID

/**
 * Credenciales biometricas por alcance: portal o admin.
 */
class BiometricCredentialStore(context: Context) {

    private val appContext = context.applicationContext

    private val plainPrefs: SharedPreferences =
        appContext.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE)

    private val securePrefs: SharedPreferences = createSecurePrefs()

    // Si las prefs cifradas no abren, se borran y se reintenta; como ultimo recurso se usan prefs normales.
    private fun createSecurePrefs(): SharedPreferences {
        // The file is deleted only after a failed open, so stored logins survive a normal start.
        openEncryptedPrefs()?.let { return it }
        wipeSecurePrefs()
        return openEncryptedPrefs() ?: appContext.getSharedPreferences(FALLBACK_PREFS, Context.MODE_PRIVATE)
    }

    private fun openEncryptedPrefs(): SharedPreferences? {
        return try {
            // The master key is created or reused from the Android keystore. The file decrypts
            // only with the same key.
            val masterKey = MasterKey.Builder(appContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                appContext,
                SECURE_PREFS,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: GeneralSecurityException) {
            Log.w(TAG, "Encrypted prefs corruptas, se reiniciaran: ${e.message}")
            null
        } catch (e: Exception) {
            Log.w(TAG, "No se pudieron abrir encrypted prefs: ${e.message}")
            null
        }
    }

    private fun wipeSecurePrefs() {
        try {
            // Failures are swallowed because this runs on recovery paths, which must not throw.
            appContext.deleteSharedPreferences(SECURE_PREFS)
        } catch (_: Exception) {
        }
    }

    /**
     * The identifier lives in plain prefs, so wiping the encrypted file does not change it. A UUID
     * is generated once and stored with apply, which writes asynchronously.
     */
    fun getOrCreateDeviceId(): String {
        val existing = plainPrefs.getString(KEY_DEVICE_ID, null)
        if (existing != null) return existing

        val generated = UUID.randomUUID().toString()
        plainPrefs.edit().putString(KEY_DEVICE_ID, generated).apply()
        return generated
    }

    fun saveLogin(token: String, label: String, scope: String = SCOPE_PORTAL): Boolean {
        val normalized = normalizeScope(scope)
        // runSecure returns a non-null Result whenever the edit ran without throwing. So true
        // means the write was queued, and apply reports no disk errors.
        return runSecure {
            securePrefs.edit()
                .putString(tokenKey(normalized), token.trim())
                .putString(labelKey(normalized), label.trim())
                .apply()
        } != null
    }

    /**
     * A blank stored token counts as absent. A failed read also returns null, so callers cannot
     * tell a missing token from an unreadable one.
     */
    fun getToken(scope: String = SCOPE_PORTAL): String? =
        runSecure { securePrefs.getString(tokenKey(normalizeScope(scope)), null)?.takeIf { it.isNotBlank() } }?.getOrNull()

    fun getLabel(scope: String = SCOPE_PORTAL): String? =
        runSecure { securePrefs.getString(labelKey(normalizeScope(scope)), null) }?.getOrNull()

    fun hasLogin(scope: String = SCOPE_PORTAL): Boolean =
        !getToken(scope).isNullOrBlank()

    fun clear(scope: String = SCOPE_PORTAL) {
        val normalized = normalizeScope(scope)
        runSecure {
            securePrefs.edit()
                .remove(tokenKey(normalized))
                .remove(labelKey(normalized))
                .apply()
        }
    }

    /**
     * Returns null on failure rather than a failed Result, which is why callers test for null or
     * use getOrNull. A security exception deletes the whole encrypted file, which clears both
     * scopes at once.
     */
    private inline fun <T> runSecure(block: () -> T): Result<T>? {
        return try {
            Result.success(block())
        } catch (e: GeneralSecurityException) {
            Log.w(TAG, "Lectura segura fallida, limpiando prefs: ${e.message}")
            wipeSecurePrefs()
            null
        } catch (e: Exception) {
            Log.w(TAG, "Error en prefs seguras: ${e.message}")
            null
        }
    }

    /**
     * Trimming and lowercasing come first. For example, "ADMIN " becomes admin, while "staff" or
     * an empty string lands in the portal scope.
     */
    private fun normalizeScope(scope: String): String =
        when (scope.trim().lowercase()) {
            SCOPE_ADMIN -> SCOPE_ADMIN
            else -> SCOPE_PORTAL
        }

    /**
     * With a normalized scope, keys come out as auth_token_portal or auth_token_admin.
     */
    private fun tokenKey(scope: String) = "auth_token_$scope"

    private fun labelKey(scope: String) = "label_$scope"

    companion object {
        const val SCOPE_PORTAL = "portal"
        const val SCOPE_ADMIN = "admin"

        private const val TAG = "ElriVoBiometric"
        private const val PLAIN_PREFS = "elrivo_device"
        private const val SECURE_PREFS = "elrivo_biometric_secure"
        private const val FALLBACK_PREFS = "elrivo_biometric_fallback"
        private const val KEY_DEVICE_ID = "device_id"
    }
}
