/*
 * Checks the native chrome that MainActivity draws around its WebView for a member: top bar, user
 * menu popup, notifications popup, bottom navigation with its more sheet, and fingerprint toggle.
 * Each test signs a member in, opens MainActivity at the redirect and marks a portal page as
 * finished. The chrome is then filled from the stub server asynchronously, so most checks wait
 * first. Menu and tab actions are judged by the URL the WebView last loaded, and server effects by
 * querying the stub.
 */
package cl.elrivo.portal

import android.hardware.biometrics.BiometricManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cl.elrivo.stub.PortalStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The member's native chrome around the WebView (top bar, bell, user menu, bottom nav, fingerprint). */
class PortalChromeTest : PortalTest() {
    private lateinit var activity: MainActivity
    /**
     * Getters rather than stored fields, so they always read the current activity and the
     * WebView's latest load.
     */
    private val webView get() = activity.findViewById<WebView>(R.id.webView)
    private val lastLoaded get() = shadowOf(webView).lastLoadedUrl
    /**
     * With inside left at 0, the id is searched in the whole activity; otherwise only under that
     * parent, which is needed where one id appears in several places.
     */
    private fun <T : View> find(id: Int, inside: Int = 0): T =
        (if (inside == 0) activity.findViewById(id) else activity.findViewById<View>(inside).findViewById(id))
    private val badge get() = find<TextView>(R.id.topBellBadge, R.id.portalTopBell)

    /** A member signed in, MainActivity open at the redirect, and the web page [query] finished. */
    private fun member(email: String, password: String, query: String = "page=portal") {
        activity = openMain(signIn("portal", email, password).redirect).get()
        // The chrome reacts to the finished page, so the query chosen here decides which bars show
        // and which tab is selected.
        finishPage(webView, url(query))
    }


    /** The user menu as the avatar opens it: the content of the popup under it. */
    private fun openUserMenu(): View {
        find<View>(R.id.portalTopProfile).performClick()
        return shadowOf(app).latestPopupWindow.contentView
    }

    private fun row(menu: View, id: Int): View = menu.findViewById(id)
    /**
     * A row's toggle counts as on when its drawable was created from the on resource.
     */
    private fun toggleOn(row: View) = shadowOf(row.findViewById<ImageView>(R.id.nativeMenuRowToggle).drawable)
        .createdFromResId == R.drawable.ic_native_toggle_on

    @Test
    fun memberPageShowsGymUserAndUnreadBadge() {
        member("camila@correo.cl", "camila123")
        waitUntil { find<TextView>(R.id.portalTopGymName).text.toString() == "ElriVo Centro" && badge.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, find<View>(R.id.portalTopBar).visibility)
        assertEquals(View.GONE, find<View>(R.id.adminTopBar).visibility)
        assertEquals("Camila Rojas", find<TextView>(R.id.topProfileName, R.id.portalTopProfile).text.toString())
        assertEquals("2", badge.text.toString())
    }

    @Test
    fun userMenuThemeProfileAndLogoutWithoutTermsForAGymWithout() {
        member("camila@correo.cl", "camila123")
        waitUntil { find<TextView>(R.id.portalTopGymName).text.isNotEmpty() }
        var menu = openUserMenu()
        assertEquals("Camila Rojas", menu.findViewById<TextView>(R.id.nativeMenuHeaderName).text.toString())
        // This member's gym has no terms, so the row is hidden; the next test uses a member whose
        // gym has them.
        assertEquals(View.GONE, row(menu, R.id.nativeMenuTerms).visibility)

        row(menu, R.id.nativeMenuTheme).performClick()
        // The theme row works through a script aimed at the page's own theme toggle button.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("#portalThemeToggleBtn"))

        row(menu, R.id.nativeMenuProfile).performClick()
        assertEquals(url("page=portal&action=mis-datos"), lastLoaded)

        menu = openUserMenu()
        row(menu, R.id.nativeMenuLogout).performClick()
        assertEquals(url("page=portal&action=logout"), lastLoaded)
    }

    @Test
    fun termsRowWhenTheGymHasTerms() {
        member("diego@correo.cl", "diego123")
        waitUntil { find<TextView>(R.id.portalTopGymName).text.toString() == "ElriVo Norte" }
        val terms = row(openUserMenu(), R.id.nativeMenuTerms)
        assertEquals(View.VISIBLE, terms.visibility)
        assertEquals("Reglamento ElriVo Norte", terms.findViewById<TextView>(R.id.nativeMenuRowLabel).text.toString())
        terms.performClick()
        assertEquals(url("page=portal&action=terminos"), lastLoaded)
    }

    // ---- notifications (bell -> NotificationsPopup) ----

    private fun openBell(): View {
        find<View>(R.id.topBellBtn, R.id.portalTopBell).performClick()
        val content = shadowOf(app).latestPopupWindow.contentView
        // The list is fetched after the popup opens, and the wait ends once its loading indicator
        // is gone.
        waitUntil { content.findViewById<View>(R.id.notifLoading).visibility == View.GONE }
        return content
    }

    private fun rows(popup: View): RecyclerView = popup.findViewById<RecyclerView>(R.id.notifRecycler).apply {
        // A RecyclerView creates no child rows until it is measured and laid out, so a fixed 1000
        // by 2000 pixel size lets getChildAt reach them.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    @Test
    fun bellListsNotificationsAndMarkAllReadEmptiesTheCount() {
        member("camila@correo.cl", "camila123")
        waitUntil { badge.text.toString() == "2" }
        val popup = openBell()
        val list = rows(popup)
        // The stub holds three notifications for this member, two of them unread to match the
        // badge's 2, and the third row is a read one.
        assertEquals(3, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("Clase confirmada", first.findViewById<TextView>(R.id.notifTitle).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.notifUnreadDot).visibility)
        assertEquals(View.GONE, list.getChildAt(2).findViewById<View>(R.id.notifUnreadDot).visibility)

        popup.findViewById<View>(R.id.notifMarkAllBtn).performClick()
        waitUntil { badge.visibility == View.GONE }
        assertEquals(0, PortalStubServer.unreadCount("camila@correo.cl"))
        // rows is called again to lay out the list after the adapter's update.
        assertEquals(View.GONE, rows(popup).getChildAt(0).findViewById<View>(R.id.notifUnreadDot).visibility)
    }

    @Test
    fun memberWithoutNotificationsSeesTheEmptyView() {
        member("diego@correo.cl", "diego123")
        val popup = openBell()
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.notifEmptyView).visibility)
        assertEquals(View.GONE, popup.findViewById<View>(R.id.notifRecycler).visibility)
        // With nothing to list, the badge stays hidden rather than showing 0.
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun tapOnANotificationLoadsItsLink() {
        member("camila@correo.cl", "camila123")
        val popup = openBell()
        rows(popup).getChildAt(1).performClick()
        assertEquals(url("page=portal&action=pagar"), lastLoaded)
        // A tap both loads the notification's link and dismisses the popup.
        assertTrue(!shadowOf(app).latestPopupWindow.isShowing)
    }

    // ---- bottom nav ----

    @Test
    fun bottomNavOnlyOnMemberPages() {
        member("camila@correo.cl", "camila123", "page=portal&action=mis-clases")
        val nav = find<View>(R.id.portalBottomNav)
        assertEquals(View.VISIBLE, nav.visibility)
        assertTrue(find<View>(R.id.navClasses).isSelected)
        // Registration, check-in and the login page each hide both the bottom nav and the whole
        // top bar, as the page changes under the same activity.
        for (hidden in listOf("page=portal&action=registro", "page=portal&action=checkin", "page=login")) {
            finishPage(webView, url(hidden))
            assertEquals(hidden, View.GONE, nav.visibility)
            assertEquals(hidden, View.GONE, find<View>(R.id.nativeTopBar).visibility)
        }
    }

    @Test
    fun tabsAndQrLoadTheirPagesAndSelectTheTab() {
        member("camila@correo.cl", "camila123")
        assertTrue(find<View>(R.id.navHome).isSelected)
        for ((id, action) in listOf(R.id.navClasses to "mis-clases", R.id.navRoutine to "mi-rutina", R.id.navQr to "mi-qr")) {
            find<View>(id).performClick()
            assertEquals(url("page=portal&action=$action"), lastLoaded)
            // The selected state is checked on the tab's label, and home must lose it each time.
            assertTrue(action, find<View>(id).findViewById<View>(R.id.navLabel).isSelected)
            assertTrue(!find<View>(R.id.navHome).isSelected)
        }
        find<View>(R.id.navHome).performClick()
        assertEquals(url("page=portal"), lastLoaded)
    }

    @Test
    fun moreSheetOpensItsSixDestinations() {
        member("camila@correo.cl", "camila123")
        // Each destination reopens the sheet, since choosing one closes it.
        val destinations = listOf(R.id.moreMembership to "membresia", R.id.morePayments to "pagos", R.id.morePay to "pagar",
            R.id.moreFamily to "mi-familia", R.id.moreProgress to "mis-avances", R.id.moreNutrition to "mi-nutricion")
        for ((id, action) in destinations) {
            find<View>(R.id.navMore).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            // While the sheet shows, the more tab itself is marked selected.
            assertTrue(sheet.isShowing && find<View>(R.id.navMore).isSelected)
            sheet.findViewById<View>(id).performClick()
            assertEquals(url("page=portal&action=$action"), lastLoaded)
            assertTrue(!sheet.isShowing)
        }
    }

    // ---- fingerprint from the user menu ----

    private fun biometrics(available: Boolean) =
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(available)

    @Test
    fun fingerprintEnrolStoresTheServersTokenAndRevokeClearsIt() {
        biometrics(true)
        member("camila@correo.cl", "camila123")
        val bio = row(openUserMenu(), R.id.nativeMenuBiometric)
        // The row shows only when biometrics are reported available, and the toggle starts off
        // because nothing is enrolled yet.
        assertEquals(View.VISIBLE, bio.visibility)
        assertTrue(!toggleOn(bio))

        bio.performClick()
        val store = BiometricCredentialStore(app)
        // Enrolment gets a token from the server and stores it for the portal role only.
        waitUntil { store.hasLogin("portal") }
        assertEquals(PortalStubServer.fingerprintTokens().single().token, store.getToken("portal"))
        assertNull(store.getToken("admin"))
        assertTrue(toggleOn(bio))

        bio.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // Turning the toggle off asks for confirmation first, and the confirm button starts the
        // revoke.
        confirm.findViewById<View>(R.id.dialogBtnConfirm).performClick()
        // the toggle turns off last, on the UI thread, after the server's revoke and the local clear
        waitUntil { !toggleOn(bio) }
        assertTrue(!store.hasLogin("portal") && PortalStubServer.fingerprintTokens().isEmpty())
    }

    @Test
    fun fingerprintRowHiddenWithoutBiometricsAndEnrolErrorIsShown() {
        biometrics(false)
        member("camila@correo.cl", "camila123")
        assertEquals(View.GONE, row(openUserMenu(), R.id.nativeMenuBiometric).visibility)

        biometrics(true)
        val bio = row(openUserMenu(), R.id.nativeMenuBiometric)
        // Resetting the stub drops the session, so enrolment fails with the server's
        // expired-session message and nothing is stored.
        PortalStubServer.reset() // the session is gone on the server
        bio.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Sesión expirada. Ingresa nuevamente.", ShadowToast.getTextOfLatestToast())
        assertTrue(!toggleOn(bio) && !BiometricCredentialStore(app).hasLogin("portal"))
    }
}
