/*
 * Tests the staff's native chrome through a live MainActivity. Each test signs in as staff, opens
 * the activity at the returned redirect, finishes a page load and waits for the admin menu. It
 * then checks the top bar, contact strip, drawer and footer by view id. The view getters look up
 * views again on every access, so they always read the current activity.
 */
package cl.elrivo.portal

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The staff's native chrome (admin top bar, contact strip, drawer). */
class AdminChromeTest : PortalTest() {
    private lateinit var activity: MainActivity
    private val webView get() = activity.findViewById<WebView>(R.id.webView)
    private val drawer get() = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
    private val menu get() = activity.findViewById<NavigationView>(R.id.adminNavMenu).menu
    private val footer get() = activity.findViewById<LinearLayout>(R.id.adminNavFooterItems)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    /** Staff signed in, MainActivity open at the redirect, the page [query] finished and the admin menu loaded. */
    private fun staff(query: String) {
        // The sign-in redirect is the URL MainActivity opens, as it would after a real login.
        activity = openMain(signIn("admin", "admin@elrivo.cl", "admin123").redirect).get()
        finishPage(webView, url(query))
        // The admin menu fills in asynchronously. Assertions on menu items would race without this
        // wait.
        waitUntil { menu.size() > 0 }
    }

    /** Robolectric draws no frames: runs the drawer's slide as frames would for a second, then tells if it is open. */
    private fun drawerSlidesOpen(): Boolean {
        // Ten idle steps of 100 ms make one second. computeScroll advances the drawer's scroller
        // on each step, standing in for a drawn frame.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); drawer.computeScroll() }
        return drawer.isDrawerOpen(GravityCompat.START)
    }

    /**
     * first throws when no row carries the label, which fails the test.
     */
    private fun footerRow(label: String): View = (0 until footer.childCount).map { footer.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.footerItemLabel)?.text?.toString() == label }

    @Test
    fun staffPageShowsTitleIconBroadcastStripAndMenuButton() {
        // On a staff page the admin bar replaces the portal bar. The help button stays hidden
        // because the page gives no help text.
        staff("page=socios")
        waitUntil { visibility(R.id.adminContactStrip) == View.VISIBLE && text(R.id.adminTopPageTitle) == "Socios" }
        assertEquals(View.VISIBLE, visibility(R.id.adminTopBar))
        assertEquals(View.GONE, visibility(R.id.portalTopBar))
        assertEquals(View.VISIBLE, visibility(R.id.adminTopPageIcon))
        assertEquals(View.GONE, visibility(R.id.adminTopPageHelp))
        assertEquals("Horario especial: el lunes festivo abrimos de 9:00 a 14:00.", text(R.id.adminContactText))
        assertEquals(View.VISIBLE, visibility(R.id.adminContactIcon))
        val bell = activity.findViewById<View>(R.id.adminTopBell).findViewById<TextView>(R.id.topBellBadge)
        waitUntil { bell.visibility == View.VISIBLE }
        // The bell badge shows the unread count the server returns for this account.
        assertEquals("1", bell.text.toString())

        // The menu button opens the drawer through the top bar's callback.
        activity.findViewById<View>(R.id.adminTopMenuBtn).performClick()
        assertTrue(drawerSlidesOpen())
    }

    @Test
    fun pageMetaFromTheBridgeSetsTitleAndHelpDialog() {
        staff("page=dashboard")
        val bridge = shadowOf(webView).getJavascriptInterface("ElriVoNative") as WebAppInterface
        // The bridge is called directly, as page script would call it. The help text contains
        // HTML, and the dialog shows it as plain text.
        bridge.setAdminPageMeta("""{"title":"Socios activos","icon":"fa-solid fa-users","help":"<b>Lista</b> de socios"}""")
        waitUntil { text(R.id.adminTopPageTitle) == "Socios activos" }
        assertEquals(View.VISIBLE, visibility(R.id.adminTopPageIcon))
        assertEquals(View.VISIBLE, visibility(R.id.adminTopPageHelp))
        assertEquals(View.VISIBLE, visibility(R.id.adminTopPageHelpWord))

        activity.findViewById<View>(R.id.adminTopPageHelp).performClick()
        val help = ShadowDialog.getLatestDialog()
        assertEquals("Socios activos", help.findViewById<TextView>(R.id.helpDialogTitle).text.toString())
        assertEquals("Lista de socios", help.findViewById<TextView>(R.id.helpDialogMessage).text.toString())

        // Meta with only a title hides the icon and the help button left over from the previous
        // call.
        bridge.setAdminPageMeta("""{"title":"Pagos"}""")
        waitUntil { text(R.id.adminTopPageTitle) == "Pagos" }
        assertEquals(View.GONE, visibility(R.id.adminTopPageHelp))
        assertEquals(View.GONE, visibility(R.id.adminTopPageHelpWord))
        assertEquals(View.GONE, visibility(R.id.adminTopPageIcon))
    }

    @Test
    fun chromeHiddenAndDrawerLockedOnKioskLoginAndPortalPages() {
        staff("page=dashboard")
        assertEquals(View.VISIBLE, visibility(R.id.nativeTopBar))
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
        // On each of these pages the chrome is removed and the drawer is locked closed. The
        // failure message names the page.
        for (hidden in listOf("page=asistencias&action=kiosk", "page=login", "page=portal")) {
            finishPage(webView, url(hidden))
            assertEquals(hidden, View.GONE, visibility(R.id.nativeTopBar))
            assertEquals(hidden, View.GONE, visibility(R.id.adminNavDrawer))
            assertEquals(hidden, DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        }
        // Opening the drawer while it is locked leaves it closed after the simulated second.
        activity.openAdminDrawer()
        assertTrue(!drawerSlidesOpen())
    }

    @Test
    fun drawerShowsHeaderMenuAndAccentFooterWithTheCurrentPage() {
        staff("page=dashboard")
        waitUntil { text(R.id.adminNavGymName).isNotEmpty() }
        assertEquals("Marcela Pérez", text(R.id.adminNavUserName))
        assertEquals("Plan Pro", text(R.id.adminNavPlanFooter))
        // The menu shows the staff sections in this order.
        assertEquals(listOf("Dashboard", "Socios", "Pagos", "Clases", "Asistencias", "Planes", "Reportes"),
            (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // Each accent is compared as the integer colour the label's text ends up with.
        val accents = mapOf("Configuración" to "#667EEA", "Centro de ayuda" to "#FFC107", "Cerrar sesión" to "#DC3545")
        for ((label, colour) in accents) {
            assertEquals(label, Color.parseColor(colour), footerRow(label).findViewById<TextView>(R.id.footerItemLabel).currentTextColor)
        }
        assertTrue("current page highlighted", menu.getItem(0).isChecked)
        assertTrue(!menu.getItem(2).isChecked)

        // A page found in the footer moves the highlight off the menu and onto the footer row.
        finishPage(webView, url("page=configuracion"))
        assertTrue(!menu.getItem(0).isChecked)
        assertTrue(footerRow("Configuración").isSelected)
    }

    @Test
    fun drawerItemsLoadTheirPageAndExternalOnesGoOutside() {
        staff("page=dashboard")
        // Item id 1 is the one that loads the members page, as the next assertion shows.
        menu.performIdentifierAction(1, 0)
        assertEquals(url("page=socios"), shadowOf(webView).lastLoadedUrl)

        footerRow("Configuración").performClick()
        assertEquals(url("page=configuracion"), shadowOf(webView).lastLoadedUrl)

        // An external footer link leaves the WebView untouched and starts a VIEW intent instead.
        footerRow("Centro de ayuda").performClick()
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://elrivo.cl/ayuda", outside.dataString)
    }
}
