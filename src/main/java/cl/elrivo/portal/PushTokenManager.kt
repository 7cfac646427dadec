/*
 * Fetches the Firebase messaging token for the callback, passing null when FCM is disabled in the
 * build, the task fails or getInstance throws.
 */
package cl.elrivo.portal

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

object PushTokenManager {
    fun fetchToken(context: Context, callback: (String?) -> Unit) {
        if (!BuildConfig.FCM_ENABLED) {
            callback(null)
            return
        }
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    callback(if (task.isSuccessful) task.result else null)
                }
        } catch (_: Exception) {
            callback(null)
        }
    }
}
