/*
 * Shows a native navigation drawer for admin pages loaded in the WebView. updateForUrl is called
 * as pages change. It picks visibility and lock mode from the build flag, the stored role, the
 * host and the page query parameter. The menu is fetched once on a background thread and bound on
 * the UI thread. Fetched items are split into main entries in the NavigationView and footer rows
 * in a separate container. Each list stays index-aligned with its views, so taps and highlighting
 * can map back to items.
 */
package cl.elrivo.portal

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import kotlin.concurrent.thread

class AdminNativeDrawer(
    private val activity: MainActivity,
    private val drawerLayout: DrawerLayout,
    private val drawerRoot: View,
    private val navigationView: NavigationView,
    private val webView: WebView,
    private val baseUrl: String,
) {
    /**
     * Set only after a successful fetch, so a null result leaves it false and the next
     * ensureMenuLoaded tries again.
     */
    private var menuLoaded = false
    /**
     * Stops a second fetch from starting while one is still running.
     */
    private var loadingMenu = false
    private var mainMenuItems: List<AdminNavApi.NavItem> = emptyList()
    private var footerMenuItems: List<AdminNavApi.NavItem> = emptyList()
    /**
     * Rows in the same order as footerMenuItems, so highlightCurrentPage can pair them by index.
     */
    private val footerRows = mutableListOf<View>()
    /**
     * Both footer views are looked up as nullable, so the plan text and footer binding are skipped
     * when they are absent.
     */
    private val planFooter: TextView? = drawerRoot.findViewById(R.id.adminNavPlanFooter)
    private val footerContainer: LinearLayout? = drawerRoot.findViewById(R.id.adminNavFooterItems)

    init {
        drawerLayout.addDrawerListener(
            object : DrawerLayout.SimpleDrawerListener() {
                override fun onDrawerOpened(drawerView: View) {
                    activity.setSidebarMenuOpen(true)
                }

                override fun onDrawerClosed(drawerView: View) {
                    activity.setSidebarMenuOpen(false)
                }
            },
        )
        // Menu item ids are the indices into mainMenuItems.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            val item = mainMenuItems.getOrNull(menuItem.itemId) ?: return@setNavigationItemSelectedListener false
            navigateToItem(item)
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
    }

    /**
     * Hides and locks the drawer when the feature is off or the URL does not qualify. Before the
     * menu arrives, highlighting finds no items; ensureMenuLoaded highlights again once it has
     * bound the menu.
     */
    fun updateForUrl(url: String?) {
        if (!enabled()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            drawerRoot.visibility = View.GONE
            return
        }

        val visible = shouldShowForUrl(url)
        drawerRoot.visibility = if (visible) View.VISIBLE else View.GONE
        drawerLayout.setDrawerLockMode(
            if (visible) DrawerLayout.LOCK_MODE_UNLOCKED
            else DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
        )

        if (visible) {
            ensureMenuLoaded()
            injectHideWebSidebar()
            highlightCurrentPage(url)
        }
    }

    fun openDrawer() {
        // A drawer that updateForUrl locked closed for a non-admin page cannot be opened from here
        // either.
        if (!enabled() || drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            return
        }
        ensureMenuLoaded()
        drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Returns true only when it actually closed an open drawer, so the caller can tell whether the
     * action was consumed.
     */
    fun closeDrawer(): Boolean {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return true
        }
        return false
    }

    fun enabled(): Boolean = BuildConfig.USE_NATIVE_LOGIN

    private fun shouldShowForUrl(url: String?): Boolean {
        if (SessionCookieStore.getLastRole(activity) != "admin") return false
        val uri = parseUrl(url) ?: return false
        if (!isElriVoHost(uri)) return false
        if (isKioskUrl(uri)) return false
        val page = uri.getQueryParameter("page").orEmpty()
        return page.isNotBlank() && page !in HIDDEN_ADMIN_PAGES
    }

    private fun isKioskUrl(uri: Uri): Boolean {
        val page = uri.getQueryParameter("page").orEmpty()
        val action = uri.getQueryParameter("action").orEmpty()
        return page == "asistencias" && action == "kiosk"
    }

    private fun ensureMenuLoaded() {
        if (menuLoaded || loadingMenu) return
        loadingMenu = true
        // The network fetch runs off the UI thread. Flags and lists are written back on the UI
        // thread.
        thread {
            val menu = AdminNavApi.fetch(activity, baseUrl)
            activity.runOnUiThread {
                loadingMenu = false
                if (menu == null) return@runOnUiThread
                menuLoaded = true
                bindHeader(menu)
                bindMenu(menu.items)
                // Uses the WebView's URL when binding finishes, not the one that triggered the
                // load, so the highlight follows any navigation made during the fetch.
                highlightCurrentPage(webView.url)
            }
        }
    }

    private fun bindHeader(menu: AdminNavApi.NavMenu) {
        drawerRoot.findViewById<ImageView>(R.id.adminNavElriVoLogo)?.let { logo ->
            RemoteImageLoader.loadInto(
                logo,
                menu.elrivoLogoUrl.takeIf { it.isNotBlank() },
                R.drawable.elrivo_logo,
            )
        }
        drawerRoot.findViewById<ImageView>(R.id.adminNavGymLogo)?.let { logo ->
            RemoteImageLoader.loadInto(logo, menu.gymLogoUrl.takeIf { it.isNotBlank() })
        }
        drawerRoot.findViewById<TextView>(R.id.adminNavGymName)?.text = menu.gymName
        drawerRoot.findViewById<TextView>(R.id.adminNavUserName)?.let { userText ->
            if (menu.userName.isNotBlank()) {
                userText.text = menu.userName
                userText.visibility = View.VISIBLE
            } else {
                userText.visibility = View.GONE
            }
        }
        planFooter?.text = "Plan ${menu.gymPlan}"
    }

    private fun bindMenu(items: List<AdminNavApi.NavItem>) {
        // Items with a blank or "main" section go to the drawer menu and all others go to the
        // footer. Each menu id and order equals the item's index in mainMenuItems.
        mainMenuItems = items.filter { isMainSection(it.section) }
        footerMenuItems = items.filter { !isMainSection(it.section) }
        val menu = navigationView.menu
        menu.clear()
        mainMenuItems.forEachIndexed { index, item ->
            menu.add(Menu.NONE, index, index, item.label).setIcon(AdminNavIcons.iconFor(item.icon))
        }
        bindFooterItems(footerMenuItems)
    }

    private fun bindFooterItems(items: List<AdminNavApi.NavItem>) {
        val container = footerContainer ?: return
        // Views and footerRows are cleared together, so a rebind cannot leave stale rows out of
        // step with footerMenuItems.
        container.removeAllViews()
        footerRows.clear()
        if (items.isEmpty()) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE

        val inflater = LayoutInflater.from(activity)
        val density = activity.resources.displayMetrics.density
        // Margins and divider height are in dp converted to pixels. At density 2.0 this gives 16px
        // sides and a 2px divider.
        val sideMargin = (8 * density).toInt()

        val divider = View(activity)
        val dividerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (1 * density).toInt(),
        )
        dividerParams.setMargins(sideMargin, 0, sideMargin, 0)
        divider.layoutParams = dividerParams
        divider.setBackgroundColor(Color.parseColor("#2A2A3E"))
        container.addView(divider)

        for (item in items) {
            // Inflated with the container as parent, so its layout params apply, then added
            // explicitly.
            val row = inflater.inflate(R.layout.admin_nav_footer_item, container, false)
            bindFooterRow(row, item)
            container.addView(row)
        }
    }

    private fun bindFooterRow(row: View, item: AdminNavApi.NavItem) {
        val icon = row.findViewById<ImageView>(R.id.footerItemIcon)
        val label = row.findViewById<TextView>(R.id.footerItemLabel)
        val color = AdminNavAccent.colorFor(activity, item.accent)

        // mutate lets this tint stay on this row's drawable instead of affecting other users of
        // the same resource.
        ContextCompat.getDrawable(activity, AdminNavIcons.iconFor(item.icon))
            ?.mutate()
            ?.also { DrawableCompat.setTint(it, color) }
            ?.let(icon::setImageDrawable)
        label.text = item.label
        label.setTextColor(color)

        row.setOnClickListener {
            navigateToItem(item)
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        footerRows += row
    }

    private fun navigateToItem(item: AdminNavApi.NavItem) {
        // External links are handed to another app through ACTION_VIEW. Internal ones are made
        // absolute, the loading overlay is shown, then the WebView loads them.
        if (item.external) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
            return
        }

        val targetUrl = MobileAuthApi.absoluteUrl(activity, item.url)
        NativeModuleLoading.show(activity, webView, targetUrl)
        webView.loadUrl(targetUrl)
    }

    private fun highlightCurrentPage(url: String?) {
        val uri = parseUrl(url) ?: return
        val page = uri.getQueryParameter("page").orEmpty()
        val action = uri.getQueryParameter("action").orEmpty()
        val menu = navigationView.menu
        for (index in 0 until menu.size()) {
            val item = mainMenuItems.getOrNull(index) ?: continue
            // A blank item action matches any action. An item with page=clientes and no action is
            // checked for page=clientes&action=edit, while one with action=new is checked only for
            // action=new. More than one item can end up checked.
            val match = item.page == page && (item.action.isBlank() || item.action == action)
            menu.getItem(index).isChecked = match
        }

        footerMenuItems.forEachIndexed { index, item ->
            val row = footerRows.getOrNull(index) ?: return@forEachIndexed
            val icon = row.findViewById<ImageView>(R.id.footerItemIcon)
            val label = row.findViewById<TextView>(R.id.footerItemLabel)
            // External footer items are never active. An active row becomes white and bold, and
            // other rows get their accent color and normal weight back, which clears any earlier
            // highlight.
            val active = !item.external &&
                item.page == page &&
                (item.action.isBlank() || item.action == action)
            row.isSelected = active
            val tint = if (active) Color.WHITE else AdminNavAccent.colorFor(activity, item.accent)
            label.setTextColor(tint)
            label.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
            ContextCompat.getDrawable(activity, AdminNavIcons.iconFor(item.icon))
                ?.mutate()
                ?.also { DrawableCompat.setTint(it, tint) }
                ?.let(icon::setImageDrawable)
        }
    }

    private fun isMainSection(section: String): Boolean =
        section.isBlank() || section == "main"

    private fun parseUrl(url: String?): Uri? {
        // Returns null for null or blank input and for anything Uri.parse throws on.
        if (url.isNullOrBlank()) return null
        return try {
            Uri.parse(url)
        } catch (_: Throwable) {
            null
        }
    }

    // Asks the web page to hide its own sidebar when the native admin nav is in use.
    private fun injectHideWebSidebar() {
        val js = """
            (function() {
                if (window.ElriVoNative && ElriVoNative.useNativeAdminNav && ElriVoNative.useNativeAdminNav()) {
                    document.documentElement.setAttribute('data-native-admin-nav', '1');
                }
            })();
        """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    private fun isElriVoHost(uri: Uri): Boolean {
        val host = uri.host?.lowercase().orEmpty()
        // Accepts elrivo.cl itself or any subdomain. The leading dot means a host like
        // notelrivo.cl is rejected.
        return host == "elrivo.cl" || host.endsWith(".elrivo.cl")
    }

    companion object {
        /**
         * Pages on which the drawer is never shown, even for an admin on an elrivo.cl host.
         */
        private val HIDDEN_ADMIN_PAGES = setOf(
            "login",
            "logout",
            "forgot-password",
            "reset-password",
            "portal",
            "mobile",
        )
    }
}
