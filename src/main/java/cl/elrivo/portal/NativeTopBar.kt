/*
 * Drives a native header above a WebView that shows either a portal bar or an admin bar.
 * updateForUrl picks the bar from the last session role and from the URL's host and query
 * parameters. Header data such as names, photos, logo, admin menu items and the broadcast strip,
 * plus notification counts, are fetched on background threads and applied on the UI thread, where
 * callbacks recheck mode before touching views. Theme, page title, icon and help text are read
 * back from the page through evaluateJavascript. Two main-thread Handler loops, notification
 * polling and the contact strip ticker, start when a bar is shown and are stopped by onPause or
 * hide.
 */
package cl.elrivo.portal

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import kotlin.concurrent.thread

import org.json.JSONObject
import org.json.JSONTokener

/**
 * Barra superior nativa: marca + campana + avatar/menú (portal) o menú admin + título de página (admin).
 */
class NativeTopBar(
    private val activity: AppCompatActivity,
    private val root: View,
    private val webView: WebView,
    private val baseUrl: String,
    private val onOpenAdminDrawer: () -> Unit
) {
    /**
     * HIDDEN means neither bar is shown and polling is stopped; PORTAL and ADMIN decide which
     * bar's views are visible and recolored.
     */
    private enum class Mode { HIDDEN, PORTAL, ADMIN }

    /**
     * Accepts either of two root ids, so the class works with layouts that name the container
     * differently; construction fails fast if neither exists.
     */
    private val topBarRoot: View = root.findViewById(R.id.nativeTopBar)
        ?: root.findViewById(R.id.nativeTopBarRoot)
        ?: error("Native top bar layout not found")
    private val portalBar: View = topBarRoot.findViewById(R.id.portalTopBar)
    private val adminBar: View = topBarRoot.findViewById(R.id.adminTopBar)

    private val portalGymName: TextView = topBarRoot.findViewById(R.id.portalTopGymName)
    private val portalLogo: ImageView = topBarRoot.findViewById(R.id.portalTopLogo)
    private val adminTitle: TextView = topBarRoot.findViewById(R.id.adminTopPageTitle)
    private val adminPageIcon: ImageView = topBarRoot.findViewById(R.id.adminTopPageIcon)
    private val adminPageHelp: ImageButton = topBarRoot.findViewById(R.id.adminTopPageHelp)
    private val adminPageHelpWord: View = topBarRoot.findViewById(R.id.adminTopPageHelpWord)
    private val adminMenuBtn: ImageButton = topBarRoot.findViewById(R.id.adminTopMenuBtn)
    private val divider: View = topBarRoot.findViewById(R.id.nativeTopBarDivider)
    private val adminContactStrip: View = topBarRoot.findViewById(R.id.adminContactStrip)
    private val adminContactText: TextView = topBarRoot.findViewById(R.id.adminContactText)
    private val adminContactIcon: ImageView = topBarRoot.findViewById(R.id.adminContactIcon)

    /**
     * Each bell wrap is an included layout whose children share the ids topBellBtn and
     * topBellBadge, so the children are looked up inside the wrap and not from topBarRoot.
     */
    private val portalBellWrap: View = topBarRoot.findViewById(R.id.portalTopBell)
    private val portalBellBtn: ImageButton = portalBellWrap.findViewById(R.id.topBellBtn)
    private val portalBellBadge: TextView = portalBellWrap.findViewById(R.id.topBellBadge)

    private val adminBellWrap: View = topBarRoot.findViewById(R.id.adminTopBell)
    private val adminBellBtn: ImageButton = adminBellWrap.findViewById(R.id.topBellBtn)
    private val adminBellBadge: TextView = adminBellWrap.findViewById(R.id.topBellBadge)

    /**
     * The whole profile wrap acts as the click target, so the button field is the wrap itself and
     * doubles as the anchor for the user menu popup.
     */
    private val portalProfileWrap: View = topBarRoot.findViewById(R.id.portalTopProfile)
    private val portalProfileBtn: View = portalProfileWrap
    private val portalProfileAvatar: ImageView = portalProfileWrap.findViewById(R.id.topProfileAvatar)
    private val portalProfileName: TextView = portalProfileWrap.findViewById(R.id.topProfileName)
    private val portalProfileSub: TextView = portalProfileWrap.findViewById(R.id.topProfileSub)
    private val portalProfileMeta: View = portalProfileWrap.findViewById(R.id.topProfileMeta)
    private val portalProfileChevron: ImageView = portalProfileWrap.findViewById(R.id.topProfileChevron)

    /**
     * Same included profile layout as the portal one; child ids repeat, which is why each lookup
     * is scoped to its own wrap.
     */
    private val adminProfileWrap: View = topBarRoot.findViewById(R.id.adminTopProfile)
    private val adminProfileBtn: View = adminProfileWrap
    private val adminProfileAvatar: ImageView = adminProfileWrap.findViewById(R.id.topProfileAvatar)
    private val adminProfileName: TextView = adminProfileWrap.findViewById(R.id.topProfileName)
    private val adminProfileSub: TextView = adminProfileWrap.findViewById(R.id.topProfileSub)
    private val adminProfileMeta: View = adminProfileWrap.findViewById(R.id.topProfileMeta)
    private val adminProfileChevron: ImageView = adminProfileWrap.findViewById(R.id.topProfileChevron)

    /**
     * All delayed work (polling, ticker, theme resync) is posted here, so runnables run on the UI
     * thread and can touch views directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read from background-thread callbacks only after they hop back to the UI thread, where it
     * decides whether late results are still applied.
     */
    private var mode = Mode.HIDDEN
    /**
     * Kept so the admin header callback can re-resolve the page title for the URL that is current
     * when the menu arrives, not the one that started the fetch.
     */
    private var currentUrl: String? = null
    /**
     * Holds the single scheduled polling callback so it can be removed; at most one is pending
     * because startPolling always cancels the previous one first.
     */
    private var pollRunnable: Runnable? = null
    private var activeNotifPopup: NotificationsPopup? = null
    /**
     * Filled by the admin header fetch and used by updateAdminTitleFromUrl to map a page key to a
     * menu label and icon; empty until that fetch returns.
     */
    private var adminMenuItems: List<AdminNavApi.NavItem> = emptyList()
    private var contactStripData: AdminBroadcastApi.ContactStrip? = null
    /**
     * Index into broadcastMessages; the display reads it modulo the list size, so it stays in
     * range even if it was left over from an earlier strip.
     */
    private var contactStripIndex = 0
    /**
     * True while the strip shows a broadcast message and false while it shows the WhatsApp and
     * email line; the ticker flips it on every tick.
     */
    private var contactStripShowingBroadcast = false
    private var contactStripRunnable: Runnable? = null
    /**
     * Set only after a portal header fetch succeeds, so showPortal keeps retrying the fetch on
     * each visit until one call returns data.
     */
    private var portalHeaderLoaded = false
    private var adminUserName = ""
    private var adminUserRole = ""
    private var adminUserPhoto: String = ""
    private var portalUserName = ""
    private var portalUserPhoto: String = ""
    /**
     * Null or blank hides the terms row in the portal user menu; otherwise it becomes that row's
     * label.
     */
    private var portalTerminosTitulo: String? = null
    /**
     * Set by applyTheme, usually from the page's data-theme attribute; the user menu's theme row
     * reads it to choose the sun or moon icon and the toggle state.
     */
    private var isDarkTheme = false
    private var userMenuPopup: PopupWindow? = null
    /**
     * Created lazily on the first user menu open, so no biometric manager is built for sessions
     * that never open the menu.
     */
    private val biometricAuth: BiometricAuthManager by lazy {
        BiometricAuthManager.from(activity, activity)
    }
    /**
     * Blocks a second enroll or revoke while one is still running on a background thread; it is
     * cleared in that thread's UI callback.
     */
    private var biometricBusy = false
    /**
     * Plain text, already decoded from HTML; blank hides the help button and its label.
     */
    private var adminHelpText: String = ""

    /**
     * Wires every tap target once. Which of them is visible is decided later by the show methods,
     * so listeners on hidden views are harmless.
     */
    init {
        adminMenuBtn.setOnClickListener { onOpenAdminDrawer() }
        portalBellBtn.setOnClickListener { openNotificationsSheet(portal = true) }
        adminBellBtn.setOnClickListener { openNotificationsSheet(portal = false) }
        portalProfileBtn.setOnClickListener { openUserMenu(portal = true) }
        adminProfileBtn.setOnClickListener { openUserMenu(portal = false) }
        portalLogo.setOnClickListener {
            navigatePortal(null)
        }
        adminPageHelp.setOnClickListener { showAdminHelpDialog() }
        adminContactStrip.setOnClickListener { openContactStripTarget() }
        // Hides the name and subtitle block next to both avatars from the start;
        // onConfigurationChanged applies the same rule again.
        updateProfileMetaVisibility()
    }

    /**
     * Compile-time switch; when false, updateForUrl always hides the bar, whatever the URL.
     */
    fun enabled(): Boolean = BuildConfig.USE_NATIVE_LOGIN

    /**
     * Only the current mode's colors are reapplied, so calling this while hidden just records the
     * flag for the next menu open.
     */
    fun applyTheme(isDark: Boolean) {
        isDarkTheme = isDark
        applyColorsForMode()
    }

    /**
     * Goes through setAdminPageMeta with no icon or help text, which hides the page icon and the
     * help button.
     */
    fun setAdminPageTitle(title: String) {
        setAdminPageMeta(title)
    }

    /** Meta de página admin (icono + título + ayuda). */
    fun setAdminPageMeta(
        title: String,
        iconKey: String = "",
        iconFaClass: String = "",
        helpText: String = ""
    ) {
        // A blank title keeps the previous text, so a partial update from the page cannot empty
        // the title.
        if (title.isNotBlank()) {
            adminTitle.text = title
        }
        // An explicit icon key wins; otherwise a Font Awesome class string such as the one read
        // from the page is mapped to a key. With neither, the icon is hidden.
        val key = when {
            iconKey.isNotBlank() -> iconKey
            iconFaClass.isNotBlank() -> AdminNavIcons.iconKeyFromFaClass(iconFaClass)
            else -> ""
        }
        if (key.isNotBlank()) {
            adminPageIcon.setImageResource(AdminNavIcons.iconFor(key))
            adminPageIcon.setColorFilter(
                ContextCompat.getColor(activity, R.color.native_top_admin_accent),
                PorterDuff.Mode.SRC_IN
            )
            adminPageIcon.visibility = View.VISIBLE
        } else {
            adminPageIcon.visibility = View.GONE
        }
        // Help arrives as HTML, either from the page or from JSON. It is flattened to plain text,
        // and the help button and its word label always share one visibility.
        adminHelpText = decodeHelpText(helpText)
        adminPageHelp.visibility = if (adminHelpText.isBlank()) View.GONE else View.VISIBLE
        adminPageHelpWord.visibility = adminPageHelp.visibility
    }

    private fun decodeHelpText(raw: String): String {
        // Blank input skips HTML parsing and yields an empty string, which hides the help button.
        if (raw.isBlank()) return ""
        return HtmlCompat.fromHtml(raw, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
    }

    /**
     * optString returns an empty string for missing keys, so absent fields fall back to the
     * keep-title or hide rules in setAdminPageMeta. Malformed JSON is swallowed by runCatching and
     * changes nothing.
     */
    fun setAdminPageMetaJson(json: String) {
        runCatching {
            val obj = JSONObject(json)
            setAdminPageMeta(
                title = obj.optString("title"),
                iconKey = obj.optString("iconKey"),
                iconFaClass = obj.optString("icon"),
                helpText = obj.optString("help")
            )
        }
    }

    /**
     * Portal is checked first. Both checks require a different last role ("portal" vs "admin"), so
     * at most one can be true for a given URL.
     */
    fun updateForUrl(url: String?) {
        currentUrl = url
        if (!enabled()) {
            hide()
            return
        }
        val wantPortal = shouldShowPortal(url)
        val wantAdmin = shouldShowAdmin(url)
        when {
            wantPortal -> showPortal()
            wantAdmin -> showAdmin(url)
            else -> hide()
        }
    }

    /**
     * Restarts the refresh loop removed in onPause, but only while a bar is visible.
     */
    fun onResume() {
        if (mode != Mode.HIDDEN) {
            refreshNotifications()
            startPolling()
        }
    }

    /**
     * Removes both Handler loops and closes any open popups, so nothing stays posted or anchored
     * to views while the activity is paused.
     */
    fun onPause() {
        stopPolling()
        stopContactStripTicker()
        userMenuPopup?.dismiss()
        activeNotifPopup?.dismiss()
    }

    /** Recarga nombre, foto, logo y datos del gimnasio del portal. */
    fun refreshPortalHeader() {
        // Skipped unless the last session role is portal, so an admin session never fetches portal
        // header data.
        if (SessionCookieStore.getLastRole(activity) != "portal") return
        // The fetch runs off the UI thread; a null result ends the thread and leaves the header
        // unchanged and portalHeaderLoaded false.
        thread {
            val meta = HeaderApi.fetchPortal(activity, baseUrl) ?: return@thread
            activity.runOnUiThread {
                portalHeaderLoaded = true
                portalGymName.text = meta.gymName
                portalUserName = meta.userName
                portalUserPhoto = meta.userPhoto
                portalTerminosTitulo = meta.terminosTitulo
                portalProfileName.text = meta.userName
                // A blank logo URL becomes null, so the bundled logo drawable is used instead.
                RemoteImageLoader.loadInto(
                    portalLogo,
                    meta.elrivoLogoUrl.ifBlank { null },
                    R.drawable.elrivo_logo
                )
                // The avatar is only bound while the portal bar is showing. Otherwise the stored
                // photo URL is kept but not applied here.
                if (mode == Mode.PORTAL) {
                    bindAvatar(portalProfileAvatar, meta.userPhoto, portal = true)
                }
            }
        }
    }

    /**
     * Ordering: state and visibility first, then colors for the new mode, then the page is told to
     * hide its own top bar. After that come data loads and an immediate notification refresh
     * before polling starts, since the first poll only fires after POLL_INTERVAL_MS.
     */
    private fun showPortal() {
        mode = Mode.PORTAL
        // The contact strip belongs to the admin bar, so it and its ticker are cleared when
        // switching to portal.
        hideAdminContactStrip()
        topBarRoot.visibility = View.VISIBLE
        portalBar.visibility = View.VISIBLE
        adminBar.visibility = View.GONE
        divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.native_top_portal_btn_border))
        applyColorsForMode()
        injectHideWebTopBar()
        if (!portalHeaderLoaded) {
            loadPortalHeader()
        }
        syncThemeFromWeb()
        refreshNotifications()
        startPolling()
    }

    /**
     * Sets a URL-based title first so the bar is never blank. The page's own title, icon and help
     * then replace it once syncAdminTitleFromWeb returns.
     */
    private fun showAdmin(url: String?) {
        mode = Mode.ADMIN
        topBarRoot.visibility = View.VISIBLE
        portalBar.visibility = View.GONE
        adminBar.visibility = View.VISIBLE
        divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.native_top_admin_border))
        applyColorsForMode()
        injectHideWebTopBar()
        updateAdminTitleFromUrl(url)
        // Starts a fetch on every call, without checking a loaded flag.
        loadAdminHeaderIfNeeded()
        loadAdminBroadcast()
        syncThemeFromWeb()
        syncAdminTitleFromWeb()
        refreshNotifications()
        startPolling()
    }

    /**
     * Stops notification polling and the contact strip ticker. Fetches already in flight check
     * mode when they return and drop their results.
     */
    private fun hide() {
        mode = Mode.HIDDEN
        hideAdminContactStrip()
        topBarRoot.visibility = View.GONE
        stopPolling()
    }

    /**
     * Admin and portal colors come from separate color resources; HIDDEN has nothing visible to
     * recolor.
     */
    private fun applyColorsForMode() {
        when (mode) {
            Mode.PORTAL -> applyPortalColors()
            Mode.ADMIN -> applyAdminColors()
            Mode.HIDDEN -> Unit
        }
    }

    private fun applyPortalColors() {
        val fg = ContextCompat.getColor(activity, R.color.native_top_portal_fg)
        val subtle = ContextCompat.getColor(activity, R.color.native_top_portal_subtle)
        portalBellBtn.setColorFilter(fg, PorterDuff.Mode.SRC_IN)
        portalProfileName.setTextColor(fg)
        portalProfileSub.setTextColor(subtle)
        portalProfileChevron.setColorFilter(subtle, PorterDuff.Mode.SRC_IN)
        portalGymName.setTextColor(subtle)
    }

    private fun applyAdminColors() {
        val fg = ContextCompat.getColor(activity, R.color.native_top_admin_fg)
        val subtle = ContextCompat.getColor(activity, R.color.native_top_admin_subtle)
        adminMenuBtn.setColorFilter(fg, PorterDuff.Mode.SRC_IN)
        adminTitle.setTextColor(fg)
        adminBellBtn.setColorFilter(fg, PorterDuff.Mode.SRC_IN)
        adminProfileName.setTextColor(fg)
        adminProfileSub.setTextColor(subtle)
        adminProfileChevron.setColorFilter(subtle, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Delegates to the public refresh; showPortal calls it only while portalHeaderLoaded is false.
     */
    private fun loadPortalHeader() {
        refreshPortalHeader()
    }

    private fun loadAdminHeaderIfNeeded() {
        thread {
            val menu = AdminNavApi.fetch(activity, baseUrl) ?: return@thread
            activity.runOnUiThread {
                adminMenuItems = menu.items
                adminUserName = menu.userName
                // Capitalizes only the first character, so a role of "coach" becomes "Coach". An
                // empty role stays empty, and the subtitle then falls back to the "my account"
                // string.
                adminUserRole = menu.userRole
                    .takeIf { it.isNotEmpty() }
                    ?.replaceFirstChar { it.uppercase() }
                    ?: ""
                adminUserPhoto = menu.userPhoto
                adminProfileName.text = menu.userName
                adminProfileSub.text = adminUserRole.ifBlank { activity.getString(R.string.native_top_my_account) }
                bindAvatar(adminProfileAvatar, menu.userPhoto, portal = false)
                // Once menu items arrive, the title can use the menu label; the page title is then
                // re-read so it overrides the URL-based guess.
                if (mode == Mode.ADMIN) {
                    updateAdminTitleFromUrl(currentUrl)
                    syncAdminTitleFromWeb()
                }
            }
        }
    }

    /**
     * Clipping to the background outline makes the avatar take the background drawable's shape.
     */
    private fun bindAvatar(imageView: ImageView, photoUrl: String, portal: Boolean) {
        imageView.outlineProvider = ViewOutlineProvider.BACKGROUND
        imageView.clipToOutline = true
        // With a photo URL, the image fills the view with no padding or tint. Without one, a
        // padded user icon is tinted white on the portal bar and with the admin foreground color
        // on the admin bar. Padding values are raw pixels.
        if (photoUrl.isNotBlank()) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setPadding(0, 0, 0, 0)
            imageView.clearColorFilter()
            RemoteImageLoader.loadInto(imageView, photoUrl, 0)
        } else {
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageView.setPadding(6, 6, 6, 6)
            imageView.setImageResource(R.drawable.ic_native_user)
            imageView.setColorFilter(
                if (portal) Color.WHITE else ContextCompat.getColor(activity, R.color.native_top_admin_fg),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Builds a title from the page query parameter. For ?page=clientes with no matching menu item,
     * the title is "Clientes". With no page parameter, "dashboard" is assumed, giving "Dashboard"
     * unless a menu item for it exists.
     */
    private fun updateAdminTitleFromUrl(url: String?) {
        val uri = parseUrl(url) ?: return
        val page = uri.getQueryParameter("page")?.takeIf { it.isNotBlank() } ?: "dashboard"
        val item = adminMenuItems.firstOrNull { it.page == page }
        val title = item?.label
            ?: page.replaceFirstChar { c -> c.uppercase() }
        // An empty help text here clears any help left from the previous page until the page's own
        // help is read back.
        setAdminPageMeta(
            title = title,
            iconKey = item?.icon ?: "",
            helpText = ""
        )
    }

    /**
     * mode is read on the UI thread before the thread starts, so the request targets the bar shown
     * at call time.
     */
    private fun refreshNotifications() {
        val portal = mode == Mode.PORTAL
        thread {
            val notif = NotificationsApi.fetch(activity, baseUrl, portal) ?: return@thread
            activity.runOnUiThread {
                // Drops the result if the bar was hidden while the request was running. The count
                // is written to both badges, so whichever bar shows next already has it.
                if (mode == Mode.HIDDEN) return@runOnUiThread
                updateBadge(portalBellBadge, notif.noLeidas)
                updateBadge(adminBellBadge, notif.noLeidas)
            }
        }
    }

    /**
     * Zero or negative hides the badge. Counts of 1 to 9 show as digits, and anything above, such
     * as 12, shows "9+".
     */
    private fun updateBadge(badge: TextView, count: Int) {
        if (count <= 0) {
            badge.visibility = View.GONE
            return
        }
        badge.visibility = View.VISIBLE
        badge.text = if (count > 9) "9+" else count.toString()
    }

    /**
     * Cancels any pending loop first, so repeated show calls never stack several polling chains.
     * The loop ends by itself once mode becomes HIDDEN, since run returns without reposting.
     */
    private fun startPolling() {
        stopPolling()
        val runnable = object : Runnable {
            override fun run() {
                if (mode == Mode.HIDDEN) return
                refreshNotifications()
                mainHandler.postDelayed(this, POLL_INTERVAL_MS)
            }
        }
        pollRunnable = runnable
        mainHandler.postDelayed(runnable, POLL_INTERVAL_MS)
    }

    private fun stopPolling() {
        pollRunnable?.let { mainHandler.removeCallbacks(it) }
        pollRunnable = null
    }

    /**
     * Only one notifications popup is kept. The popup's onNavigate ignores blank URLs, and
     * onLoaded refreshes the badges after the popup has loaded.
     */
    private fun openNotificationsSheet(portal: Boolean) {
        val anchor = if (portal) portalBellWrap else adminBellWrap
        activeNotifPopup?.dismiss()
        val popup = NotificationsPopup(
            activity = activity,
            baseUrl = baseUrl,
            portal = portal,
            anchor = anchor,
            onNavigate = { url ->
                if (url.isNotBlank()) {
                    webView.loadUrl(url)
                }
            },
            onLoaded = { refreshNotifications() }
        )
        activeNotifPopup = popup
        popup.show()
        refreshNotifications()
    }

    /**
     * Any open menu is dismissed first, so the user menu is rebuilt with fresh state on each open.
     */
    private fun openUserMenu(portal: Boolean) {
        userMenuPopup?.dismiss()
        val anchor = if (portal) portalProfileBtn else adminProfileBtn
        val content = LayoutInflater.from(activity).inflate(
            R.layout.native_user_menu,
            null,
            false
        )
        bindUserMenuHeader(content, portal)
        populateUserMenuRows(content, portal)
        // The content is not attached yet, so it is measured with unspecified specs; without this,
        // measuredWidth would be 0 when the offset below is computed.
        content.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Focusable, outside-touchable and given a transparent background, so touches outside
        // close it. The dismiss listener clears userMenuPopup, so later dismiss calls act on
        // nothing.
        val popup = PopupWindow(
            content,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            elevation = 16f
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            setOnDismissListener { userMenuPopup = null }
        }
        userMenuPopup = popup
        // Offset is anchor width minus menu width. For example, a 120px anchor and a 240px menu
        // give -120, with END gravity and a 6px drop below the anchor.
        val xOff = anchor.width - content.measuredWidth
        popup.showAsDropDown(anchor, xOff, 6, Gravity.END)
    }

    /**
     * Prefers the name fetched from the header API for the current mode, then falls back to
     * whatever text the bar's name view already shows.
     */
    private fun bindUserMenuHeader(content: View, portal: Boolean) {
        val name = content.findViewById<TextView>(R.id.nativeMenuHeaderName)
        val fallbackName = if (portal) portalProfileName else adminProfileName
        val headerName = when {
            portal && portalUserName.isNotBlank() -> portalUserName
            !portal && adminUserName.isNotBlank() -> adminUserName
            else -> fallbackName.text?.toString().orEmpty()
        }
        name.text = headerName
    }

    /**
     * Biometric logins are stored per scope ("portal" or "admin"), so enabling one does not affect
     * the other. The row is hidden entirely when the device cannot authenticate.
     */
    private fun populateUserMenuRows(content: View, portal: Boolean) {
        val themeRow = content.findViewById<View>(R.id.nativeMenuTheme)
        val bioRow = content.findViewById<View>(R.id.nativeMenuBiometric)
        val bioScope = if (portal) "portal" else "admin"
        val bioAvailable = biometricAuth.canAuthenticate()

        updateThemeMenuRow(themeRow)
        bioRow.visibility = if (bioAvailable) View.VISIBLE else View.GONE
        if (bioAvailable) {
            updateBiometricMenuRow(bioRow, bioScope)
        }

        // The theme is switched by clicking the page's own toggle button, which differs per mode.
        // The row is redrawn 450ms later after reading the page's new theme back, giving the page
        // time to flip its attribute.
        themeRow.setOnClickListener {
            val theme = if (portal) "#portalThemeToggleBtn" else "#themeToggleBtn"
            triggerWebClick(theme)
            mainHandler.postDelayed({
                syncThemeFromWeb()
                updateThemeMenuRow(themeRow)
            }, 450L)
        }
        if (bioAvailable) {
            bioRow.setOnClickListener {
                toggleBiometricFromMenu(portal, bioRow, bioScope)
            }
        }

        val profileRow = content.findViewById<View>(R.id.nativeMenuProfile)
        bindUserMenuRow(profileRow, R.drawable.ic_native_profile, R.string.native_top_my_profile) {
            userMenuPopup?.dismiss()
            if (portal) {
                navigatePortal("mis-datos")
            } else {
                // Admin profile uses a separate admin page, while the portal profile goes through
                // navigatePortal with the mis-datos action.
                webView.loadUrl(baseUrl.trimEnd('/') + "/index.php?page=perfil")
            }
        }

        val termsRow = content.findViewById<View>(R.id.nativeMenuTerms)
        val terminosTitulo = portalTerminosTitulo?.trim().orEmpty()
        // Terms are offered only in portal mode and only when the header supplied a non-blank
        // title, which also replaces the default label.
        if (portal && terminosTitulo.isNotBlank()) {
            termsRow.visibility = View.VISIBLE
            bindUserMenuRow(
                termsRow,
                R.drawable.ic_native_terms,
                R.string.native_top_terms,
                labelOverride = terminosTitulo
            ) {
                userMenuPopup?.dismiss()
                navigatePortal("terminos")
            }
        } else {
            termsRow.visibility = View.GONE
        }
        val logoutRow = content.findViewById<View>(R.id.nativeMenuLogout)
        // Marked as danger, so the icon and text get the danger color. Portal and admin log out
        // through different URLs.
        bindUserMenuRow(logoutRow, R.drawable.ic_native_logout, R.string.native_top_logout, danger = true) {
            userMenuPopup?.dismiss()
            if (portal) {
                webView.loadUrl(baseUrl.trimEnd('/') + "/index.php?page=portal&action=logout")
            } else {
                webView.loadUrl(baseUrl.trimEnd('/') + "/index.php?page=logout")
            }
        }
    }

    /**
     * When dark, the row shows a sun icon and the "light mode" label, with the toggle drawn on;
     * when light, the opposite.
     */
    private fun updateThemeMenuRow(row: View) {
        val icon = row.findViewById<ImageView>(R.id.nativeMenuRowIcon)
        val label = row.findViewById<TextView>(R.id.nativeMenuRowLabel)
        val toggle = row.findViewById<ImageView>(R.id.nativeMenuRowToggle)
        val dark = isDarkTheme
        icon.setImageResource(if (dark) R.drawable.ic_native_sun else R.drawable.ic_native_moon)
        icon.setColorFilter(ContextCompat.getColor(activity, R.color.portal_primary), PorterDuff.Mode.SRC_IN)
        label.setText(
            if (dark) R.string.native_top_light_mode else R.string.native_top_dark_mode
        )
        label.setTextColor(ContextCompat.getColor(activity, R.color.native_popup_fg))
        bindMenuToggle(toggle, dark)
    }

    /**
     * The toggle reflects whether a login token is stored for this scope, not whether the device
     * supports biometrics.
     */
    private fun updateBiometricMenuRow(row: View, scope: String) {
        val icon = row.findViewById<ImageView>(R.id.nativeMenuRowIcon)
        val label = row.findViewById<TextView>(R.id.nativeMenuRowLabel)
        val toggle = row.findViewById<ImageView>(R.id.nativeMenuRowToggle)
        val enabled = biometricAuth.hasStoredLogin(scope)
        icon.setImageResource(R.drawable.ic_native_fingerprint)
        icon.setColorFilter(ContextCompat.getColor(activity, R.color.portal_primary), PorterDuff.Mode.SRC_IN)
        label.setText(R.string.native_top_biometric)
        label.setTextColor(ContextCompat.getColor(activity, R.color.native_popup_fg))
        bindMenuToggle(toggle, enabled)
    }

    /**
     * The color filter is cleared so the toggle drawables keep their own colors even if the row
     * view was tinted before.
     */
    private fun bindMenuToggle(toggle: ImageView, on: Boolean) {
        toggle.visibility = View.VISIBLE
        toggle.setImageResource(if (on) R.drawable.ic_native_toggle_on else R.drawable.ic_native_toggle_off)
        toggle.clearColorFilter()
    }

    /**
     * Used for plain action rows: it hides the toggle, picks danger or primary tint, and uses
     * labelOverride in place of the string resource when given.
     */
    private fun bindUserMenuRow(
        row: View,
        iconRes: Int,
        labelRes: Int,
        danger: Boolean = false,
        labelOverride: String? = null,
        action: () -> Unit
    ) {
        val icon = row.findViewById<ImageView>(R.id.nativeMenuRowIcon)
        val label = row.findViewById<TextView>(R.id.nativeMenuRowLabel)
        val toggle = row.findViewById<ImageView>(R.id.nativeMenuRowToggle)
        toggle.visibility = View.GONE
        icon.setImageResource(iconRes)
        if (danger) {
            icon.setColorFilter(
                ContextCompat.getColor(activity, R.color.portal_danger),
                PorterDuff.Mode.SRC_IN
            )
            label.setTextColor(ContextCompat.getColor(activity, R.color.portal_danger))
        } else {
            icon.setColorFilter(
                ContextCompat.getColor(activity, R.color.portal_primary),
                PorterDuff.Mode.SRC_IN
            )
            label.setTextColor(ContextCompat.getColor(activity, R.color.native_popup_fg))
        }
        label.text = labelOverride ?: activity.getString(labelRes)
        row.setOnClickListener { action() }
    }

    /**
     * With a stored login, disabling needs confirmation in a danger dialog before revoking.
     * Without one, enrollment starts at once.
     */
    private fun toggleBiometricFromMenu(portal: Boolean, bioRow: View, scope: String) {
        if (biometricBusy) return
        if (biometricAuth.hasStoredLogin(scope)) {
            NativeDialogs.showConfirm(
                activity = activity,
                title = activity.getString(R.string.native_top_biometric_disable_title),
                message = activity.getString(R.string.native_top_biometric_disable_message),
                confirmLabel = activity.getString(R.string.native_top_biometric_disable_confirm),
                danger = true
            ) {
                revokeBiometricFromMenu(portal, bioRow, scope)
            }
            return
        }
        enrollBiometricFromMenu(portal, bioRow, scope)
    }

    /**
     * The row is disabled and biometricBusy set until the UI callback runs, so double taps cannot
     * start a second enrollment.
     */
    private fun enrollBiometricFromMenu(portal: Boolean, bioRow: View, scope: String) {
        biometricBusy = true
        bioRow.isEnabled = false
        thread {
            // WebView cookies are copied into the session store and flushed before the server
            // call, so the enroll request carries the WebView's current session.
            SessionCookieStore.syncFromWebView(activity, MobileAuthApi.appBaseUrl(activity))
            CookieManager.getInstance().flush()
            val result = MobileAuthApi.biometricEnroll(activity, portal)
            // On success a CSRF token is fetched again and injected into the WebView.
            if (result.ok) {
                val csrf = NativePortalSessionSync.fetchCsrfToken(activity)
                if (csrf != null) {
                    activity.runOnUiThread { NativePortalSessionSync.injectCsrf(webView, csrf) }
                }
            }
            activity.runOnUiThread {
                biometricBusy = false
                bioRow.isEnabled = true
                // The token is saved only when the call succeeded and returned a non-blank token;
                // otherwise the row is redrawn unchanged and a toast shows the server error or a
                // default message.
                if (result.ok && !result.token.isNullOrBlank()) {
                    biometricAuth.saveToken(result.token, result.label ?: "", scope)
                    updateBiometricMenuRow(bioRow, scope)
                    syncWebBiometricUi()
                } else {
                    updateBiometricMenuRow(bioRow, scope)
                    Toast.makeText(
                        activity,
                        result.error ?: activity.getString(R.string.native_top_biometric_enable_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Mirrors enrollment. The revoke call's result is not read, so the local login for this scope
     * is cleared once the request returns, whatever its outcome.
     */
    private fun revokeBiometricFromMenu(portal: Boolean, bioRow: View, scope: String) {
        biometricBusy = true
        bioRow.isEnabled = false
        thread {
            SessionCookieStore.syncFromWebView(activity, MobileAuthApi.appBaseUrl(activity))
            CookieManager.getInstance().flush()
            MobileAuthApi.biometricRevoke(activity, portal)
            val csrf = NativePortalSessionSync.fetchCsrfToken(activity)
            if (csrf != null) {
                activity.runOnUiThread { NativePortalSessionSync.injectCsrf(webView, csrf) }
            }
            activity.runOnUiThread {
                biometricBusy = false
                bioRow.isEnabled = true
                biometricAuth.clearStoredLogin(scope)
                updateBiometricMenuRow(bioRow, scope)
                syncWebBiometricUi()
            }
        }
    }

    /**
     * Asks the page's biometric script, if loaded, to redraw its own controls so the web settings
     * match the stored state. If the function is absent, nothing happens.
     */
    private fun syncWebBiometricUi() {
        webView.evaluateJavascript(
            """
            (function() {
                if (window.elrivoBiometric && typeof window.elrivoBiometric.syncUi === 'function') {
                    window.elrivoBiometric.syncUi();
                }
            })();
            """.trimIndent(),
            null
        )
    }

    /**
     * Uses the current admin title as the dialog title, or the generic help title when that is
     * blank.
     */
    private fun showAdminHelpDialog() {
        if (adminHelpText.isBlank()) return
        val title = adminTitle.text?.toString()?.trim().takeIf { !it.isNullOrBlank() }
            ?: activity.getString(R.string.native_top_help_title)
        NativeDialogs.showHelp(activity, title, adminHelpText)
    }

    /**
     * The selector is placed inside a single-quoted JS string; the callers pass fixed id
     * selectors. A theme read is scheduled 400ms later, in case the click changed the page's theme
     * attribute.
     */
    private fun triggerWebClick(selector: String) {
        webView.evaluateJavascript(
            """
            (function() {
                var el = document.querySelector('$selector');
                if (el) el.click();
            })();
            """.trimIndent(),
            null
        )
        mainHandler.postDelayed({ syncThemeFromWeb() }, 400L)
    }

    /**
     * Trailing slashes are trimmed from baseUrl so the join has one slash. A null or blank action
     * opens the portal home; "terminos" gives ...index.php?page=portal&action=terminos.
     */
    private fun navigatePortal(action: String?) {
        val url = if (action.isNullOrBlank()) {
            baseUrl.trimEnd('/') + "/index.php?page=portal"
        } else {
            baseUrl.trimEnd('/') + "/index.php?page=portal&action=$action"
        }
        webView.loadUrl(url)
    }

    /**
     * Reads title, icon class and help from the page. Help comes from the SPA fragment's
     * data-page-help when present, else from the help link's data-bs-content.
     */
    private fun syncAdminTitleFromWeb() {
        webView.evaluateJavascript(
            """
            (function() {
                var label = document.querySelector('.page-title-label');
                var icon = document.querySelector('.page-title-module-icon');
                var fragment = document.getElementById('elrivo-spa-fragment');
                var helpLink = document.querySelector('.page-title-help a');
                var help = '';
                if (fragment && fragment.getAttribute('data-page-help')) {
                    help = fragment.getAttribute('data-page-help') || '';
                } else if (helpLink) {
                    help = helpLink.getAttribute('data-bs-content') || '';
                }
                return JSON.stringify({
                    title: label ? (label.textContent || '').trim() : '',
                    icon: icon ? (icon.className || '').trim() : '',
                    help: help
                });
            })();
            """.trimIndent()
        ) { value ->
            if (value.isNullOrBlank() || value == "null") return@evaluateJavascript
            // The cast fails if the unwrapped value is not a string, and runCatching turns that
            // into no change.
            runCatching {
                // El resultado llega como literal JSON de cadena; se desenvuelve antes de parsear.
                val json = JSONTokener(value).nextValue() as String
                setAdminPageMetaJson(json)
            }
        }
    }

    /**
     * evaluateJavascript returns the value JSON-encoded, so "\"dark\"" has its quotes trimmed to
     * dark, which sets the dark theme. Any other value, including the script's fallback "light",
     * sets light.
     */
    private fun syncThemeFromWeb() {
        webView.evaluateJavascript(
            """
            (function() {
                var theme = document.documentElement.getAttribute('data-theme')
                    || document.documentElement.getAttribute('data-bs-theme')
                    || 'light';
                return theme;
            })();
            """.trimIndent()
        ) { value ->
            val theme = value?.trim()?.trim('"').orEmpty()
            if (theme.isNotBlank()) {
                applyTheme(theme.equals("dark", ignoreCase = true))
            }
        }
    }

    /**
     * Marks the document so the page can hide its own top bar, but only if the page's native
     * bridge reports that the native bar is in use. It runs on every show because each page load
     * starts without the attribute.
     */
    private fun injectHideWebTopBar() {
        webView.evaluateJavascript(
            """
            (function() {
                if (window.ElriVoNative && typeof ElriVoNative.useNativeTopBar === 'function' && ElriVoNative.useNativeTopBar()) {
                    document.documentElement.setAttribute('data-native-top-bar', '1');
                }
            })();
            """.trimIndent(),
            null
        )
    }

    /**
     * Both name and subtitle blocks are always hidden, whatever the configuration.
     */
    private fun updateProfileMetaVisibility() {
        portalProfileMeta.visibility = View.GONE
        adminProfileMeta.visibility = View.GONE
    }

    /**
     * Results that arrive after leaving admin mode are dropped. A new strip restarts at message 0,
     * starting with a broadcast when there is at least one.
     */
    private fun loadAdminBroadcast() {
        thread {
            val strip = AdminBroadcastApi.fetch(activity, baseUrl) ?: return@thread
            activity.runOnUiThread {
                if (mode != Mode.ADMIN) return@runOnUiThread
                contactStripData = strip
                adminContactStrip.visibility = View.VISIBLE
                contactStripIndex = 0
                contactStripShowingBroadcast = strip.broadcastMessages.isNotEmpty()
                updateContactStripDisplay()
                startContactStripTicker()
            }
        }
    }

    /**
     * Clearing the data also stops a tick already running and disables the strip tap target.
     */
    private fun hideAdminContactStrip() {
        stopContactStripTicker()
        adminContactStrip.visibility = View.GONE
        contactStripData = null
    }

    /**
     * With three messages, the strip shows message 0, then the contact line, then message 1,
     * because the index only advances when the ticker flips back to broadcast.
     */
    private fun updateContactStripDisplay() {
        val strip = contactStripData ?: return
        if (contactStripShowingBroadcast && strip.broadcastMessages.isNotEmpty()) {
            val msg = strip.broadcastMessages[contactStripIndex % strip.broadcastMessages.size]
            adminContactIcon.setImageResource(R.drawable.ic_native_bullhorn)
            adminContactIcon.visibility = View.VISIBLE
            adminContactText.text = msg
        } else {
            adminContactIcon.visibility = View.GONE
            adminContactText.text = "${strip.whatsapp}  |  ${strip.email}"
        }
        // A TextView with marquee ellipsizing only scrolls while selected, so this keeps long
        // messages moving.
        adminContactText.isSelected = true
    }

    /**
     * With no broadcast messages, the contact line is shown once and no ticker is scheduled.
     */
    private fun startContactStripTicker() {
        stopContactStripTicker()
        val strip = contactStripData ?: return
        if (strip.broadcastMessages.isEmpty()) {
            contactStripShowingBroadcast = false
            updateContactStripDisplay()
            return
        }
        val runnable = object : Runnable {
            override fun run() {
                // Stops rescheduling as soon as admin mode ends or the strip is cleared. The size
                // fallback of 1 keeps the modulo from dividing by zero.
                if (mode != Mode.ADMIN || contactStripData == null) return
                contactStripShowingBroadcast = !contactStripShowingBroadcast
                if (contactStripShowingBroadcast) {
                    contactStripIndex = (contactStripIndex + 1) % (contactStripData?.broadcastMessages?.size ?: 1)
                }
                updateContactStripDisplay()
                mainHandler.postDelayed(this, CONTACT_STRIP_INTERVAL_MS)
            }
        }
        contactStripRunnable = runnable
        mainHandler.postDelayed(runnable, CONTACT_STRIP_INTERVAL_MS)
    }

    private fun stopContactStripTicker() {
        contactStripRunnable?.let { mainHandler.removeCallbacks(it) }
        contactStripRunnable = null
    }

    /**
     * Taps do nothing while a broadcast is shown; only the contact line opens the WhatsApp URL. A
     * failure to start the activity is swallowed.
     */
    private fun openContactStripTarget() {
        val strip = contactStripData ?: return
        if (contactStripShowingBroadcast && strip.broadcastMessages.isNotEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strip.whatsappUrl))
        runCatching { activity.startActivity(intent) }
    }

    private fun shouldShowPortal(url: String?): Boolean {
        if (SessionCookieStore.getLastRole(activity) != "portal") return false
        val uri = parseUrl(url) ?: return false
        if (!isElriVoHost(uri)) return false
        if (uri.getQueryParameter("page") != "portal") return false
        val action = uri.getQueryParameter("action").orEmpty()
        return action !in PORTAL_HIDDEN_ACTIONS
    }

    /**
     * Requires an admin role, an elrivo.cl host, a non-blank page and no kiosk view. Pages in
     * ADMIN_HIDDEN_PAGES, including portal, never show the admin bar.
     */
    private fun shouldShowAdmin(url: String?): Boolean {
        if (SessionCookieStore.getLastRole(activity) != "admin") return false
        val uri = parseUrl(url) ?: return false
        if (!isElriVoHost(uri)) return false
        if (isKioskUrl(uri)) return false
        val page = uri.getQueryParameter("page").orEmpty()
        if (page.isBlank()) return false
        return page !in ADMIN_HIDDEN_PAGES
    }

    /**
     * Only the attendance kiosk view, page=asistencias with action=kiosk, counts as kiosk.
     */
    private fun isKioskUrl(uri: Uri): Boolean =
        uri.getQueryParameter("page") == "asistencias" &&
            uri.getQueryParameter("action") == "kiosk"

    /**
     * Null or blank URLs give null, so both should-show checks return false and updateForUrl hides
     * the bar.
     */
    private fun parseUrl(url: String?): Uri? {
        if (url.isNullOrBlank()) return null
        return runCatching { Uri.parse(url) }.getOrNull()
    }

    /**
     * Matches elrivo.cl and any subdomain, case-insensitively. A host such as
     * elrivo.cl.example.com ends with neither and is rejected.
     */
    private fun isElriVoHost(uri: Uri): Boolean {
        val host = uri.host.orEmpty().lowercase()
        return host == "elrivo.cl" || host.endsWith(".elrivo.cl")
    }

    companion object {
        /**
         * Notifications are refreshed every 30 seconds while a bar is visible; the contact strip
         * switches every 12 seconds.
         */
        private const val POLL_INTERVAL_MS = 30_000L
        private const val CONTACT_STRIP_INTERVAL_MS = 12_000L

        /**
         * Portal actions on which the bar is hidden: sign-in, registration, gym selection,
         * password recovery and check-in. An empty action is not listed, so the portal home shows
         * the bar.
         */
        private val PORTAL_HIDDEN_ACTIONS = setOf(
            "login",
            "login-post",
            "registro",
            "registro-post",
            "select-gym",
            "forgot-password",
            "forgot-password-post",
            "reset-password",
            "reset-password-post",
            "checkin"
        )

        private val ADMIN_HIDDEN_PAGES = setOf(
            "login",
            "logout",
            "forgot-password",
            "reset-password",
            "portal",
            "mobile"
        )
    }

    /** Llamar desde Activity.onConfigurationChanged. */
    fun onConfigurationChanged(newConfig: Configuration) {
        // Only reapplies the hidden state of the profile name blocks; bars, colors and polling are
        // left as they are.
        updateProfileMetaVisibility()
    }
}
