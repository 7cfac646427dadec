/*
 * Tests the app's push path against PortalStubServer. Three triggers can post the device token to
 * mobile/register-push-token: the messaging service's onNewToken, the page bridge's syncPushToken,
 * and MainActivity's page-finished hook. The tests read the result through
 * PortalStubServer.pushTokens() and the app's own preferences. Incoming messages go straight to
 * onMessageReceived, and the test reads back the one notification the shadow NotificationManager
 * holds. Each test begins with no session on a freshly reset server, so any test that needs a
 * member signs in first.
 */
package cl.elrivo.portal

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import cl.elrivo.stub.PortalStubServer
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The push token registered with the server for a member, and push messages shown as notifications. */
class PushTest : PortalTest() {
    /**
     * Every test message carries this link in its data, and a tapped notification must carry it as
     * its intent data.
     */
    private val pushUrl = "${PortalStubServer.BASE_URL}index.php?page=portal&action=pagar"
    /**
     * A getter, so each read builds and creates a new service instance.
     */
    private val service get() = Robolectric.buildService(ElriVoFirebaseMessagingService::class.java).create().get()
    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)
    /**
     * The tests read push_token_posted and push_token_posted_at here to see which token the app
     * last posted and when.
     */
    private val pushPrefs get() = app.getSharedPreferences("elrivo_app", Context.MODE_PRIVATE)
    /**
     * The FirebaseMessaging stub returns an already finished Task, so its result can be read
     * without waiting.
     */
    private val deviceToken get() = FirebaseMessaging.getInstance().token.result

    private fun signInMember() = signIn("portal", "camila@correo.cl", "camila123")

    /**
     * The server drops earlier entries for a token before adding it again, so a non-empty result
     * holds exactly one entry, for whoever registered it last.
     */
    private fun registered(token: String) = PortalStubServer.pushTokens().filter { it.token == token }

    /** Gives the app's threads time to post anything they would post. */
    private fun settle() {
        // Absence can't be awaited as a condition, so this runs the looper for a fixed 1.5 s,
        // giving any post time to arrive.
        val end = System.currentTimeMillis() + 1_500
        waitUntil { System.currentTimeMillis() > end }
    }

    private fun webViewOf(main: MainActivity): WebView = main.findViewById(R.id.webView)

    private fun receive(title: String?, body: String?): Notification? {
        service.onMessageReceived(RemoteMessage(mapOf("url" to pushUrl), RemoteMessage.Notification(title, body)))
        // Null when nothing was posted, which is what the no-body test relies on.
        return shadowOf(notificationManager).allNotifications.singleOrNull()
    }

    @Test
    fun newTokenIsRegisteredForTheSignedInMember() {
        signInMember()
        // A session exists by now, so the server accepts the post and records the member's email
        // and gym.
        service.onNewToken("tok-new")
        waitUntil { registered("tok-new").isNotEmpty() }
        val stored = registered("tok-new").single()
        assertEquals("camila@correo.cl", stored.email)
        assertEquals("android", stored.platform)
    }

    @Test
    fun bridgeSyncPushTokenRegistersTheDeviceToken() {
        signInMember()
        val main = openMain(null).get()
        // The object MainActivity registered for page scripts under the name ElriVoNative.
        val bridge = shadowOf(webViewOf(main)).getJavascriptInterface("ElriVoNative") as WebAppInterface
        bridge.syncPushToken()
        waitUntil { registered(deviceToken).isNotEmpty() }
        assertEquals("camila@correo.cl", registered(deviceToken).single().email)
    }

    @Test
    fun pageLoadRegistersOncePerIntervalAndAgainWhenTheTokenChanged() {
        signInMember()
        val webView = webViewOf(openMain(null).get())
        val page = "${PortalStubServer.BASE_URL}index.php?page=portal"
        finishPage(webView, page)
        // The test waits on the preference rather than the server list, so the
        // push_token_posted_at read next belongs to this post.
        waitUntil { pushPrefs.getString("push_token_posted", null) == deviceToken }
        assertEquals("camila@correo.cl", registered(deviceToken).single().email)

        val postedAt = pushPrefs.getLong("push_token_posted_at", 0)
        // The sleep makes any second post's timestamp differ from postedAt, so an unchanged value
        // proves nothing was posted.
        Thread.sleep(5)
        finishPage(webView, page)
        settle()
        assertEquals("a second page load within the interval posts nothing", postedAt, pushPrefs.getLong("push_token_posted_at", 0))

        // A changed token must be posted at the next page load even inside the interval.
        service.onNewToken("tok-changed")
        finishPage(webView, page)
        waitUntil { pushPrefs.getString("push_token_posted", null) == "tok-changed" }
        assertEquals("camila@correo.cl", registered("tok-changed").single().email)
    }

    @Test
    fun tokenWithoutSessionIsKeptAndRegisteredAtTheFirstPageAfterSignIn() {
        // There is no session yet, and the server answers 401 without one, so the token can only
        // reach the server later.
        service.onNewToken("tok-early")
        settle()
        assertTrue(PortalStubServer.pushTokens().isEmpty())

        signInMember()
        val webView = webViewOf(openMain(null).get())
        finishPage(webView, "${PortalStubServer.BASE_URL}index.php?page=portal")
        // Only the page load after sign-in posts the kept token.
        waitUntil { registered("tok-early").isNotEmpty() }
        assertEquals("camila@correo.cl", registered("tok-early").single().email)
    }

    @Test
    fun staffTokensAreNeverRegistered() {
        // The server's register-push-token checks only for a session, not its role, so the empty
        // list below shows the app itself held the staff token back.
        signIn("admin", "admin@elrivo.cl", "admin123")
        val main = openMain(null).get()
        val webView = webViewOf(main)
        service.onNewToken("tok-staff")
        (shadowOf(webView).getJavascriptInterface("ElriVoNative") as WebAppInterface).syncPushToken()
        finishPage(webView, "${PortalStubServer.BASE_URL}index.php?page=dashboard")
        settle()
        assertTrue(PortalStubServer.pushTokens().isEmpty())
    }

    @Test
    fun messageShowsNotificationWhoseTapOpensMainAtItsUrl() {
        // Both title and body are set, so one notification is expected.
        val notification = receive("Pago pendiente", "Tu membresía vence en 3 días.")!!
        assertEquals("elrivo_general", notification.channelId)
        assertEquals("Pago pendiente", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Tu membresía vence en 3 días.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val tap = shadowOf(notification.contentIntent)
        assertTrue(tap.isActivityIntent)
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
        assertEquals(pushUrl, tap.savedIntent.dataString)
        // Building MainActivity from the tap's saved intent shows that the intent data is the URL
        // the WebView loads.
        val main = Robolectric.buildActivity(MainActivity::class.java, tap.savedIntent).setup().get()
        assertEquals(pushUrl, shadowOf(webViewOf(main)).lastLoadedUrl)
    }

    @Test
    fun messageWithoutBodyPostsNothing() {
        // With no body, no notification is posted.
        assertNull(receive("Sin cuerpo", null))
    }

    @Test
    fun messageWithoutTitleUsesTheAppName() {
        val notification = receive(null, "Nueva clase disponible")!!
        // A message with no title falls back to the app_name string.
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }
}
