/*
 * Hosts the portal in one WebView and keeps the native chrome (top bar, portal bottom nav, admin
 * drawer, overlays) in step with the page that is showing. onCreate inflates the views, configures
 * the WebView and its JavaScript bridge, builds the three chrome helpers, restores the session
 * cookies and only then loads the start URL. Every main-frame navigation passes through
 * routeNavigation, which lets the native session router take it first, loads same-host pages in
 * place and sends anything else to another app. Each finished page is handed to the chrome
 * helpers, the session sync and the bridge before the loading indicators are hidden. The public
 * methods let other objects drive the overlays, downloads, printing, theme and swipe-refresh
 * state.
 */
package cl.elrivo.portal

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import cl.elrivo.portal.databinding.ActivityMainBinding

/**
 * Contenedor web del portal: WebView con el puente [WebAppInterface] y la interfaz nativa alrededor
 * (barra superior, bottom nav del portal, drawer admin, overlays de carga, error y splash).
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Its host decides what counts as an app page in isAppUrl. It is set in onCreate before any
     * helper receives it.
     */
    private lateinit var baseUrl: String
    private lateinit var webAppInterface: WebAppInterface
    private lateinit var nativeTopBar: NativeTopBar
    private lateinit var portalBottomNav: PortalNativeBottomNav
    private lateinit var adminDrawer: AdminNativeDrawer

    /** true mientras otra app (navegador, pasarela de pago...) abierta desde el WebView está delante. */
    var openedExternalApp = false

    /**
     * These three flags are combined in updateSwipeRefresh. Pull-to-refresh is enabled only while
     * it is allowed and the sidebar menu is neither open nor scrolling.
     */
    private var swipeRefreshAllowed = true
    private var sidebarMenuOpen = false
    private var sidebarScrollActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        baseUrl = MobileAuthApi.appBaseUrl(this)

        // The splash is set up before the first load so that it covers the screen until
        // hideLoadingIndicators removes it on the first finished or failed page.
        setupSplashOverlay()
        setupWebView()
        // The lambda reads adminDrawer only when it runs, which is after onCreate has assigned it
        // two lines below.
        nativeTopBar = NativeTopBar(this, binding.root, binding.webView, baseUrl) { openAdminDrawer() }
        portalBottomNav = PortalNativeBottomNav(this, binding.root, binding.webView, baseUrl)
        adminDrawer = AdminNativeDrawer(
            this,
            binding.drawerLayout,
            binding.adminNavDrawer.root,
            binding.adminNavDrawer.adminNavMenu,
            binding.webView,
            baseUrl,
        )

        // isRefreshing is cleared again in hideLoadingIndicators when the reloaded page finishes
        // or fails.
        binding.swipeRefresh.setOnRefreshListener { binding.webView.reload() }
        // If the reload fails again, onReceivedError shows the panel once more.
        binding.retryButton.setOnClickListener {
            binding.errorPanel.visibility = View.GONE
            binding.webView.reload()
        }
        // Back presses are handled in this order: close the drawer, then step back in WebView
        // history, then leave. A true result from closeDrawer ends the handling there.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    adminDrawer.closeDrawer() -> Unit
                    binding.webView.canGoBack() -> binding.webView.goBack()
                    else -> finish()
                }
            }
        })

        // The session cookies are put in place before the first request so that the start page
        // loads signed in.
        SessionCookieStore.ensureWebViewSession(this, baseUrl)
        // Loading comes last so the chrome helpers already exist when onPageFinished first uses
        // them.
        binding.webView.loadUrl(startUrl())
    }

    /**
     * getIntent is not replaced here, so startUrl and the splash flag keep reading the launch
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Push con la app ya abierta (SINGLE_TOP): se abre su enlace.
        intent.dataString?.takeIf { it.isNotBlank() }?.let { binding.webView.loadUrl(it) }
    }

    override fun onResume() {
        super.onResume()
        nativeTopBar.onResume()
        if (openedExternalApp) {
            // De vuelta desde otra app (p. ej. la pasarela de pago): fuera el overlay de carga.
            openedExternalApp = false
            hideAppLoading()
        }
    }

    override fun onPause() {
        // The top bar is paused before super.onPause, the reverse of the order used in onResume.
        nativeTopBar.onPause()
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        nativeTopBar.onConfigurationChanged(newConfig)
    }

    /** "start_url" (login), si no el enlace del intent (push), si no el inicio del portal. */
    private fun startUrl(): String {
        // A non-blank start_url extra wins. An empty extra falls through to the intent data, which
        // may be null, and the result is passed to absoluteUrl.
        val requested = intent.getStringExtra(EXTRA_START_URL)?.takeIf { it.isNotBlank() }
            ?: intent.dataString
        return MobileAuthApi.absoluteUrl(this, requested)
    }

    private fun setupSplashOverlay() {
        val splash = binding.nativeSplashOverlay
        // When an earlier screen has already shown the splash, it stays hidden here and no version
        // label is set.
        if (intent.getBooleanExtra(EXTRA_SPLASH_ALREADY_SHOWN, false)) {
            splash.root.visibility = View.GONE
            return
        }
        splash.splashVersion.text = getString(R.string.splash_version_label, BuildConfig.VERSION_NAME)
        splash.root.visibility = View.VISIBLE
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Necesario para que target="_blank" / window.open lleguen a onCreateWindow.
        webView.settings.setSupportMultipleWindows(true)

        webAppInterface = WebAppInterface(this, this, webView)
        // Page scripts reach the bridge under this name, and the tests look it up under the same
        // name.
        webView.addJavascriptInterface(webAppInterface, JS_BRIDGE_NAME)

        webView.webViewClient = PortalWebViewClient()
        webView.webChromeClient = PortalWebChromeClient()
        // The content length passed to the listener is ignored.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            enqueueDownload(url, userAgent, contentDisposition, mimeType)
        }
    }

    private inner class PortalWebViewClient : WebViewClient() {
        /**
         * Sub-frame navigations always load in place. Only main-frame navigations are routed.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (!request.isForMainFrame) return false
            return routeNavigation(request.url)
        }

        /**
         * This older variant has no frame information, so every URL it receives is routed.
         */
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            routeNavigation(Uri.parse(url))

        /**
         * A new load clears the error left by an earlier failure.
         */
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            binding.errorPanel.visibility = View.GONE
        }

        /**
         * The chrome helpers and the session sync see the new URL before the bridge is told and
         * the indicators go away.
         */
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            nativeTopBar.updateForUrl(url)
            portalBottomNav.updateForUrl(url)
            adminDrawer.updateForUrl(url)
            NativePortalSessionSync.syncAfterPageLoad(this@MainActivity, view)
            webAppInterface.onPortalPageLoaded()
            hideLoadingIndicators()
        }

        // La versión con WebResourceRequest llama a esta solo para errores del frame principal.
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            // The indicators are hidden so a failed load does not leave a spinner or the splash
            // over the error panel.
            hideLoadingIndicators()
            binding.errorPanel.visibility = View.VISIBLE
        }
    }

    /** La carga terminó (o falló): fuera el refresco, la barra de progreso, el overlay de carga y el splash. */
    private fun hideLoadingIndicators() {
        binding.swipeRefresh.isRefreshing = false
        binding.topProgress.visibility = View.GONE
        hideAppLoading()
        // The splash is hidden on every finish but only matters the first time, because nothing
        // here shows it again.
        binding.nativeSplashOverlay.root.visibility = View.GONE
    }

    private inner class PortalWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            binding.topProgress.setProgressCompat(newProgress, true)
            // A value such as 40 shows the bar and 100 hides it, so a finished load also removes
            // it from here.
            binding.topProgress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message,
        ): Boolean {
            // La ventana nueva solo recibe la primera navegación: NewWindowWebViewClient
            // la lleva al WebView principal o a otra app.
            val child = WebView(this@MainActivity)
            // The child view is never attached to the layout. It exists only to receive the first
            // navigation of the new window.
            child.webViewClient = NewWindowWebViewClient(this@MainActivity)
            (resultMsg.obj as WebView.WebViewTransport).webView = child
            // Sending the message with the transport filled in, and returning true, hands the
            // child over to the WebView.
            resultMsg.sendToTarget()
            return true
        }
    }

    /** @return true si la navegación no se carga en el WebView (sesión nativa u otra app). */
    private fun routeNavigation(uri: Uri): Boolean {
        // The router gets the URL first, and its callback hides the loading overlay. Same-host
        // URLs return false so the WebView loads them. Anything else is opened outside.
        if (NativeSessionRouter.handleUrl(this, uri) { hideAppLoading() }) return true
        if (isAppUrl(uri)) return false
        // The flag is set before the launch so that onResume hides the overlay on return. It stays
        // set even when no app handles the URI.
        openedExternalApp = true
        openExternalUri(uri)
        return true
    }

    /** Páginas propias: mismo host que [baseUrl] (elrivo.cl; dev.elrivo.cl en debug). */
    private fun isAppUrl(uri: Uri): Boolean =
        uri.host.equals(Uri.parse(baseUrl).host, ignoreCase = true)

    /** Enlaces de ventanas nuevas: las páginas propias se cargan en el WebView principal. */
    fun loadInternalNavigationInMainWebView(uri: Uri): Boolean {
        // A false result leaves the link to the caller. A true result means the router took it or
        // the main WebView loaded it.
        if (!isAppUrl(uri)) return false
        if (!NativeSessionRouter.handleUrl(this, uri) { hideAppLoading() }) {
            binding.webView.loadUrl(uri.toString())
        }
        return true
    }

    fun openExternalUri(uri: Uri) {
        // runCatching drops the exception thrown when no app can handle the URI, so nothing is
        // shown to the user in that case.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }

    fun showAppLoading(message: String, portalTheme: Boolean) {
        // A portal theme uses the portal colour, and any other case uses the main brand colour.
        binding.loadingSpinner.setIndicatorColor(
            ContextCompat.getColor(this, if (portalTheme) R.color.portal_primary else R.color.elrivo_primary),
        )
        // activity_main no tiene texto en el overlay: el mensaje queda para accesibilidad.
        binding.loadingCard.contentDescription = message
        binding.loadingPanel.visibility = View.VISIBLE
    }

    fun hideAppLoading() {
        binding.loadingPanel.visibility = View.GONE
    }

    /** Oculta los indicadores de carga propios de la página (y la barra de progreso) cuando los reemplaza el nativo. */
    fun suppressWebLoadingIndicators() {
        binding.topProgress.visibility = View.GONE
        binding.swipeRefresh.isRefreshing = false
        // This removes the page's own loader through the script below, while the native overlay
        // stays.
        binding.webView.evaluateJavascript(HIDE_WEB_LOADING_JS, null)
    }

    fun showPaymentLoadingOverlay() {
        showAppLoading(PAYMENT_LOADING_MESSAGE, portalTheme = true)
    }

    fun hidePaymentLoadingOverlay() {
        hideAppLoading()
    }

    /** La pasarela de pago se abre fuera de la app; el overlay se va al volver (onResume). */
    fun openPaymentUrlFromWeb(url: String) {
        // This sets the same flag as routeNavigation so the payment overlay closes when the user
        // comes back.
        openedExternalApp = true
        openExternalUri(Uri.parse(url))
    }

    fun refreshNativePortalHeader() {
        nativeTopBar.refreshPortalHeader()
    }

    fun setNativeAdminPageTitle(title: String) {
        nativeTopBar.setAdminPageTitle(title)
    }

    fun setNativeAdminPageMeta(json: String) {
        nativeTopBar.setAdminPageMetaJson(json)
    }

    fun openAdminDrawer() {
        adminDrawer.openDrawer()
    }

    fun setAppTheme(theme: String) {
        // Only "dark", in any case, turns on the dark theme. Any other value gives the light one.
        nativeTopBar.applyTheme(theme.equals("dark", ignoreCase = true))
    }

    fun downloadUrlFromWeb(url: String) {
        // A relative link is made absolute and sent with the WebView's user agent. With no
        // disposition or MIME type, the file name is guessed from the URL alone.
        enqueueDownload(
            MobileAuthApi.absoluteUrl(this, url),
            binding.webView.settings.userAgentString,
            null,
            null,
        )
    }

    private fun enqueueDownload(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        // Any exception while building or queuing the request, such as an unparsable URL or a
        // storage error, ends in the failure toast.
        runCatching {
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                // La descarga va con la sesión del WebView.
                CookieManager.getInstance().getCookie(url)?.let { addRequestHeader("Cookie", it) }
                userAgent?.let { addRequestHeader("User-Agent", it) }
                mimeType?.let { setMimeType(it) }
                setTitle(fileName)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The file goes to the public Downloads folder under the guessed name.
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }
            (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        }.onSuccess {
            Toast.makeText(this, R.string.download_started, Toast.LENGTH_SHORT).show()
        }.onFailure {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show()
        }
    }

    fun printWebContent() {
        // An untitled page prints under the app name.
        val jobName = binding.webView.title?.takeIf { it.isNotBlank() } ?: getString(R.string.app_name)
        (getSystemService(PRINT_SERVICE) as PrintManager).print(
            jobName,
            binding.webView.createPrintDocumentAdapter(jobName),
            PrintAttributes.Builder().build(),
        )
    }

    fun setSwipeRefreshEnabled(enabled: Boolean) {
        swipeRefreshAllowed = enabled
        updateSwipeRefresh()
    }

    fun setSidebarMenuOpen(open: Boolean) {
        sidebarMenuOpen = open
        updateSwipeRefresh()
    }

    fun setSidebarScrollActive(active: Boolean) {
        sidebarScrollActive = active
        updateSwipeRefresh()
    }

    private fun updateSwipeRefresh() {
        // For example, allowed but with the sidebar scrolling gives false.
        binding.swipeRefresh.isEnabled = swipeRefreshAllowed && !sidebarMenuOpen && !sidebarScrollActive
    }

    companion object {
        private const val EXTRA_START_URL = "start_url"
        private const val EXTRA_SPLASH_ALREADY_SHOWN = "splash_already_shown"
        private const val JS_BRIDGE_NAME = "ElriVoNative"
        private const val PAYMENT_LOADING_MESSAGE = "Abriendo pago…"

        /**
         * Each step checks that its hook exists first, so on pages without the loader API or the
         * element the script does nothing.
         */
        private val HIDE_WEB_LOADING_JS = """
            (function() {
                if (window.elrivoAppLoading && typeof window.elrivoAppLoading.hide === 'function') {
                    window.elrivoAppLoading.hide();
                }
                var loader = document.getElementById('elrivoContentLoading');
                if (loader) {
                    loader.classList.remove('is-visible');
                    loader.setAttribute('aria-hidden', 'true');
                }
            })();
        """.trimIndent()
    }
}
