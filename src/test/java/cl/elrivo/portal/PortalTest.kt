package cl.elrivo.portal

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import cl.elrivo.stub.PortalStubServer
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the tests: the stand-in server (stubs/server) freshly seeded for each test, and the app's threads awaited. */
@RunWith(RobolectricTestRunner::class)
abstract class PortalTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    private lateinit var threadsBefore: Set<Thread>

    @Before
    fun freshServer() {
        // Threads alive before the test, so the wait after it covers only threads that this test
        // started.
        threadsBefore = Thread.getAllStackTraces().keys
        PortalStubServer.start()
        // Re-seeding before every test makes each one start from the same state, whatever earlier
        // tests posted.
        PortalStubServer.reset()
    }

    /** The app's threads (`thread {}`, `Thread {}`) that a test started end within it, and what they post runs in it. */
    @After
    fun awaitAppThreads() = waitUntil {
        // Unnamed threads get the default name "Thread-N". The server's own threads are named
        // "portal-stub", so they are not awaited.
        Thread.getAllStackTraces().keys.none { it !in threadsBefore && it.name.startsWith("Thread-") && it.isAlive }
    }

    /** Runs the main looper, and its clock, until [condition] holds: the app's network calls run on threads of their own. */
    protected fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Advances the paused main looper's clock by 100 ms and runs whatever is due,
            // including delayed posts from app threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            // This is checked after the condition, so a condition that holds at the deadline still
            // passes.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** The activity that [activity] started, awaited. */
    protected fun startedBy(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in the same
        // call.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** The app's page index.php?[query], absolute. */
    protected fun url(query: String) = MobileAuthApi.absoluteUrl(app, "index.php?$query")

    /** [webView] finishes loading [url]: the event MainActivity's WebViewClient gets. */
    protected fun finishPage(webView: WebView, url: String) = shadowOf(webView).webViewClient.onPageFinished(webView, url)

    /** The PHPSESSID of the session the app saved. */
    protected fun sessionId() = SessionCookieStore.getCookies(app).first { it.startsWith("PHPSESSID=") }.substringAfter('=')

    /** Signs in through the app's own MobileAuthApi, as LoginActivity does. */
    protected fun signIn(role: String, email: String, password: String): MobileAuthApi.LoginResult =
        MobileAuthApi.login(app, role, email, password).also { check(it.ok) { it.error ?: "sign-in failed" } }

    /** MainActivity as LoginActivity opens it after a sign in: at the redirect, with the session in the WebView. */
    protected fun openMain(redirect: String?): ActivityController<MainActivity> {
        SessionCookieStore.ensureWebViewSession(app, MobileAuthApi.appBaseUrl(app))
        val intent = Intent(app, MainActivity::class.java).putExtra("start_url", redirect).putExtra("fresh_login", true)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }
}
