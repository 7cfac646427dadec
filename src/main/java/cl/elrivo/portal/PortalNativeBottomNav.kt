/*
 * Drives a native five-tab bar laid over the WebView on portal pages. updateForUrl uses
 * shouldShowForUrl to decide from the current URL whether the bar is shown. When it is,
 * updateForUrl injects script so the page drops its own navigation, then derives the highlighted
 * tab from the URL's action parameter. Taps on tabs or on cards in the More bottom sheet build a
 * portal URL, select their tab at once and load the URL in the WebView. selectedTab is the one
 * selection state that renderSelection paints onto every item, and suppressSelectionUpdate briefly
 * stops URL-driven updates from overriding a tapped tab.
 */
package cl.elrivo.portal

import android.graphics.PorterDuff
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Bottom navigation nativa para [BuildConfig.USE_NATIVE_LOGIN] en rutas del portal. */
class PortalNativeBottomNav(
    private val activity: MainActivity,
    private val root: View,
    private val webView: WebView,
    private val baseUrl: String,
) {
    enum class Tab {
        HOME,
        CLASSES,
        QR,
        ROUTINE,
        MORE,
    }

    /**
     * Item views are looked up once, at construction, so the inflated layout under root must
     * already contain all these ids.
     */
    private val navRoot: View = root.findViewById(R.id.portalBottomNav)
    private val navHome: View = root.findViewById(R.id.navHome)
    private val navClasses: View = root.findViewById(R.id.navClasses)
    private val navQr: View = root.findViewById(R.id.navQr)
    private val navRoutine: View = root.findViewById(R.id.navRoutine)
    private val navMore: View = root.findViewById(R.id.navMore)

    /**
     * Single source of the highlighted tab; it starts at HOME and is changed only by taps or by
     * updateForUrl.
     */
    private var selectedTab: Tab = Tab.HOME
    /**
     * Set true by navigateTo for 1200 ms; while true, updateForUrl still controls visibility but
     * leaves the selection alone.
     */
    private var suppressSelectionUpdate: Boolean = false

    /**
     * QR is bound separately from the other four items: its icon and label are not set here, and
     * tapping it always opens the mi-qr action.
     */
    init {
        bindItem(navHome, R.drawable.ic_portal_nav_home, R.string.portal_nav_home, Tab.HOME)
        bindItem(navClasses, R.drawable.ic_portal_nav_classes, R.string.portal_nav_classes, Tab.CLASSES)
        bindItem(navRoutine, R.drawable.ic_portal_nav_routine, R.string.portal_nav_routine, Tab.ROUTINE)
        bindItem(navMore, R.drawable.ic_portal_nav_more, R.string.portal_nav_more, Tab.MORE)
        navQr.setOnClickListener {
            navigateTo(portalUrl("mi-qr"), Tab.QR)
        }
    }

    /**
     * Build-time switch; when false the bar is always hidden and shouldShowForUrl always answers
     * false.
     */
    fun enabled(): Boolean = BuildConfig.USE_NATIVE_LOGIN

    fun updateForUrl(url: String?) {
        if (!enabled()) {
            navRoot.visibility = View.GONE
            return
        }
        val show = shouldShowForUrl(url)
        navRoot.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            return
        }

        // Re-run on every visible update because each newly loaded page starts with its own web
        // navigation and loader.
        injectHideWebNav()

        // Skipping here keeps a just-tapped tab highlighted while redirects or intermediate URLs
        // report other actions during the load.
        if (suppressSelectionUpdate) {
            return
        }

        selectedTab = tabForUrl(url)
        renderSelection()
    }

    /**
     * Every check must pass: the flag is on, the stored role is portal, the URL parses, the host
     * belongs to elrivo.cl, page=portal, and the action is not listed in HIDDEN_ACTIONS.
     */
    fun shouldShowForUrl(url: String?): Boolean {
        if (!enabled()) {
            return false
        }
        if (SessionCookieStore.getLastRole(activity) != "portal") {
            return false
        }
        val uri = parseUrl(url) ?: return false
        if (!isElriVoHost(uri)) {
            return false
        }
        if (uri.getQueryParameter("page") != "portal") {
            return false
        }
        // A missing action becomes "", which is not in HIDDEN_ACTIONS, so the bare portal home
        // shows the bar.
        val action = uri.getQueryParameter("action").orEmpty()
        return action !in HIDDEN_ACTIONS
    }

    private fun bindItem(item: View, iconRes: Int, labelRes: Int, tab: Tab) {
        val icon = item.findViewById<ImageView>(R.id.navIcon)
        val label = item.findViewById<TextView>(R.id.navLabel)
        icon.setImageResource(iconRes)
        label.setText(labelRes)
        item.setOnClickListener {
            // More does not navigate: it opens the sheet and highlights More, and a page load
            // happens only when a card in the sheet is chosen.
            if (tab == Tab.MORE) {
                showMoreSheet()
                selectTab(Tab.MORE)
                return@setOnClickListener
            }
            // HOME maps to null, which portalUrl turns into the URL without an action parameter.
            val action = when (tab) {
                Tab.HOME -> null
                Tab.CLASSES -> "mis-clases"
                Tab.ROUTINE -> "mi-rutina"
                else -> null
            }
            navigateTo(portalUrl(action), tab)
        }
    }

    /**
     * A new dialog and inflated sheet are built on each tap; choosing any card dismisses it before
     * loading that card's action under Tab.MORE.
     */
    private fun showMoreSheet() {
        val dialog = BottomSheetDialog(activity)
        val sheet = activity.layoutInflater.inflate(R.layout.bottom_sheet_portal_more, null)
        dialog.setContentView(sheet)

        bindMoreCard(
            sheet.findViewById(R.id.moreMembership),
            R.drawable.ic_portal_more_id_card,
            R.string.portal_more_membership,
            R.color.portal_nav_inactive,
        )
        bindMoreCard(
            sheet.findViewById(R.id.morePayments),
            R.drawable.ic_portal_more_receipt,
            R.string.portal_more_payments,
            R.color.portal_nav_inactive,
        )
        bindMoreCard(
            sheet.findViewById(R.id.morePay),
            R.drawable.ic_portal_more_credit_card,
            R.string.portal_more_pay,
            R.color.portal_danger,
        )
        bindMoreCard(
            sheet.findViewById(R.id.moreFamily),
            R.drawable.ic_portal_more_users,
            R.string.portal_more_family,
            R.color.portal_nav_inactive,
        )
        bindMoreCard(
            sheet.findViewById(R.id.moreProgress),
            R.drawable.ic_portal_more_chart_line,
            R.string.portal_more_progress,
            R.color.portal_nav_inactive,
        )
        bindMoreCard(
            sheet.findViewById(R.id.moreNutrition),
            R.drawable.ic_portal_more_apple,
            R.string.portal_more_nutrition,
            R.color.portal_success,
        )

        fun open(action: String) {
            dialog.dismiss()
            navigateTo(portalUrl(action), Tab.MORE)
        }

        sheet.findViewById<View>(R.id.moreMembership).setOnClickListener { open("membresia") }
        sheet.findViewById<View>(R.id.morePayments).setOnClickListener { open("pagos") }
        sheet.findViewById<View>(R.id.morePay).setOnClickListener { open("pagar") }
        sheet.findViewById<View>(R.id.moreFamily).setOnClickListener { open("mi-familia") }
        sheet.findViewById<View>(R.id.moreProgress).setOnClickListener { open("mis-avances") }
        sheet.findViewById<View>(R.id.moreNutrition).setOnClickListener { open("mi-nutricion") }

        dialog.show()
    }

    /**
     * SRC_IN replaces the icon's colour with iconColorRes while keeping its shape, so each card
     * can use a different tint.
     */
    private fun bindMoreCard(card: View, iconRes: Int, labelRes: Int, iconColorRes: Int) {
        val icon = card.findViewById<ImageView>(R.id.moreIcon)
        icon.setImageResource(iconRes)
        icon.setColorFilter(
            ContextCompat.getColor(activity, iconColorRes),
            PorterDuff.Mode.SRC_IN,
        )
        card.findViewById<TextView>(R.id.moreLabel).setText(labelRes)
    }

    /**
     * The tab is selected before loading, so the highlight changes immediately rather than after
     * the page reports its URL.
     */
    private fun navigateTo(url: String, tab: Tab) {
        selectTab(tab)
        suppressSelectionUpdate = true
        NativeModuleLoading.show(activity, webView, url)
        webView.loadUrl(url)
        // Each call posts its own reset; after 1200 ms updateForUrl goes back to deriving the tab
        // from the URL.
        webView.postDelayed({ suppressSelectionUpdate = false }, 1200)
    }

    private fun selectTab(tab: Tab) {
        selectedTab = tab
        renderSelection()
    }

    private fun renderSelection() {
        setItemSelected(navHome, selectedTab == Tab.HOME)
        setItemSelected(navClasses, selectedTab == Tab.CLASSES)
        setItemSelected(navRoutine, selectedTab == Tab.ROUTINE)
        setItemSelected(navMore, selectedTab == Tab.MORE)
        setQrSelected(selectedTab == Tab.QR)
    }

    private fun setItemSelected(item: View, selected: Boolean) {
        item.isSelected = selected
        item.findViewById<ImageView>(R.id.navIcon).isSelected = selected
        item.findViewById<TextView>(R.id.navLabel).isSelected = selected
    }

    /**
     * Only the QR label reflects selection, and the nullable lookup means a QR item without a
     * navLabel is simply skipped.
     */
    private fun setQrSelected(selected: Boolean) {
        val label = navQr.findViewById<TextView?>(R.id.navLabel)
        label?.isSelected = selected
    }

    /**
     * Unknown actions keep the current tab: if selectedTab is ROUTINE and the URL has
     * action=perfil, ROUTINE stays; an empty or missing action gives HOME.
     */
    private fun tabForUrl(url: String?): Tab {
        val action = parseUrl(url)?.getQueryParameter("action").orEmpty()
        return when (action) {
            "dashboard", "" -> Tab.HOME
            "mis-clases" -> Tab.CLASSES
            "mi-rutina" -> Tab.ROUTINE
            "mis-avances", "mi-nutricion", "membresia", "pagos", "pagar", "mi-familia" -> Tab.MORE
            "mi-qr" -> Tab.QR
            else -> selectedTab
        }
    }

    /**
     * Trailing slashes are trimmed so the path joins cleanly, e.g. a baseUrl ending ".../app/"
     * with action "pagos" gives ".../app/index.php?page=portal&action=pagos".
     */
    private fun portalUrl(action: String?): String {
        val root = baseUrl.trimEnd('/')
        return if (action.isNullOrBlank()) {
            "$root/index.php?page=portal"
        } else {
            "$root/index.php?page=portal&action=$action"
        }
    }

    /**
     * The script does nothing unless the page exposes ElriVoNative.useNativePortalNav and it
     * returns true; then it marks the document, reserves 92px at the bottom for the native bar,
     * and hides the page's loading indicators.
     */
    private fun injectHideWebNav() {
        webView.evaluateJavascript(
            """
            (function() {
                if (window.ElriVoNative && ElriVoNative.useNativePortalNav && ElriVoNative.useNativePortalNav()) {
                    document.documentElement.setAttribute('data-native-portal-nav', '1');
                    document.body.style.paddingBottom = '92px';
                    if (window.elrivoAppLoading && typeof window.elrivoAppLoading.hide === 'function') {
                        window.elrivoAppLoading.hide();
                    }
                    var loader = document.getElementById('elrivoContentLoading');
                    if (loader) {
                        loader.classList.remove('is-visible');
                        loader.setAttribute('aria-hidden', 'true');
                    }
                }
            })();
            """.trimIndent(),
            null,
        )
    }

    /**
     * Blank input and parse exceptions both become null, which callers treat as a non-portal URL
     * or an empty action.
     */
    private fun parseUrl(url: String?): Uri? {
        if (url.isNullOrBlank()) return null
        return runCatching { Uri.parse(url) }.getOrNull()
    }

    /**
     * The comparison is case-insensitive and needs a dot before a subdomain match, so
     * "shop.elrivo.cl" passes but "fooelrivo.cl" does not.
     */
    private fun isElriVoHost(uri: Uri): Boolean {
        val host = uri.host?.lowercase().orEmpty()
        return host == "elrivo.cl" || host.endsWith(".elrivo.cl")
    }

    /**
     * Actions on which the bar stays hidden even on portal pages: login, registration, gym
     * selection, password recovery and check-in.
     */
    companion object {
        private val HIDDEN_ACTIONS = setOf(
            "login",
            "login-post",
            "registro",
            "registro-post",
            "select-gym",
            "forgot-password",
            "forgot-password-post",
            "reset-password",
            "reset-password-post",
            "checkin",
        )
    }
}
