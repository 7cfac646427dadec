/*
 * Shows the version on a splash screen for at least SPLASH_MIN_MS, then runs the session migration
 * and routes to MainActivity or LoginActivity. With native login disabled, it always goes to
 * MainActivity. Otherwise it requires a local session and then a server check, and if the server
 * rejects the session it clears the cookies before showing login. Each route starts the target in
 * a fresh task and finishes the splash.
 */
package cl.elrivo.portal

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.concurrent.thread

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_splash)
        findViewById<TextView>(R.id.splashVersion).text =
            getString(R.string.splash_version_label, BuildConfig.VERSION_NAME)

        // Posting on the decor view delays routing by the minimum display time and runs routeNext
        // on the main thread.
        window.decorView.postDelayed({ routeNext() }, SPLASH_MIN_MS)
    }

    private fun routeNext() {
        SessionMigration.applyIfNeeded(this)
        if (!BuildConfig.USE_NATIVE_LOGIN) {
            startRoute(Intent(this, MainActivity::class.java))
            return
        }

        val hasLocalSession = SessionCookieStore.hasSession(this)
        if (!hasLocalSession) {
            startRoute(Intent(this, LoginActivity::class.java))
            return
        }

        // The server check does network I/O, so it runs on a background thread, and the result
        // returns to the UI thread before any activity is started.
        thread {
            val valid = SessionValidator.hasRemoteSession(this)
            runOnUiThread {
                if (valid) {
                    startRoute(Intent(this, MainActivity::class.java))
                } else {
                    // Clearing first means the login screen starts without stale cookies.
                    SessionCookieStore.clear(this)
                    startRoute(Intent(this, LoginActivity::class.java))
                }
            }
        }
    }

    private fun startRoute(target: Intent) {
        // With these flags the target becomes the only activity in a new task, so Back cannot
        // return to the splash.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        target.putExtra("splash_already_shown", true)
        startActivity(target)
        finish()
    }

    companion object {
        private const val SPLASH_MIN_MS = 700L
    }
}
