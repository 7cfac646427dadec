/*
 * Connects JavaScript running in the WebView to native Android behaviour. Each
 * @JavascriptInterface method runs on the WebView's bridge thread, so any view or activity work is
 * posted to the main looper through mainHandler. Form and payment submissions run on a new
 * background Thread and post their result back to the main thread. Biometric login unlocks a
 * stored token and then injects a fetch into the page. Push token sync caches the token in shared
 * preferences and reposts it when it changes or the 30-minute interval passes. Activity calls go
 * through a MainActivity cast that yields null, so they do nothing for any other host activity.
 */
package cl.elrivo.portal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity

class WebAppInterface(
    private val context: Context,
    private val activity: FragmentActivity,
    private val webView: WebView,
) {
    /**
     * Holds the cached push token plus the last posted token and the timestamps that
     * onPortalPageLoaded uses for throttling.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Bridge methods are not called on the main thread, so all UI, activity and WebView work is
     * posted here.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val biometricAuth = BiometricAuthManager.from(context, activity)

    @JavascriptInterface
    fun syncPushToken() {
        // Posted to the main thread rather than run on the bridge thread; refreshPushToken itself
        // returns early unless FCM is enabled and the last role is portal.
        mainHandler.post { refreshPushToken() }
    }

    @JavascriptInterface
    fun isNativeApp(): Boolean = true

    @JavascriptInterface
    fun prepareFormSubmit() {
        // Copies the WebView cookies for the base URL into SessionCookieStore, then flushes
        // CookieManager so those cookies are written to persistent storage before the page
        // submits.
        mainHandler.post {
            val baseUrl = MobileAuthApi.appBaseUrl(context)
            SessionCookieStore.syncFromWebView(context, baseUrl)
            CookieManager.getInstance().flush()
            (activity as? MainActivity)?.hideAppLoading()
            (activity as? MainActivity)?.suppressWebLoadingIndicators()
        }
    }

    @JavascriptInterface
    fun getPortalCsrfToken(): String =
        SessionCookieStore.getCsrfToken(context).orEmpty()

    @JavascriptInterface
    fun fetchFreshPortalCsrf(): String =
        NativePortalSessionSync.fetchFreshCsrfBlocking(context, webView).orEmpty()

    @JavascriptInterface
    fun syncPortalCsrf() {
        // Runs directly on the bridge thread, not through mainHandler.
        NativePortalSessionSync.syncFromWebViewAndRefresh(context, webView)
    }

    @JavascriptInterface
    fun openPaymentUrl(url: String) {
        val target = url.trim()
        // Whitespace is trimmed first, so a URL made only of spaces is ignored.
        if (target.isBlank()) return
        mainHandler.post {
            (activity as? MainActivity)?.openPaymentUrlFromWeb(target)
        }
    }

    @JavascriptInterface
    fun submitPortalForm(actionUrl: String, fieldsJson: String) {
        val url = actionUrl.trim()
        if (url.isBlank()) return
        // The web loading indicators are suppressed on the main thread before the background
        // request starts.
        mainHandler.post {
            (activity as? MainActivity)?.suppressWebLoadingIndicators()
        }
        // Each call starts its own thread, so the network submit never blocks the bridge or main
        // thread, and nothing limits concurrent submissions.
        Thread {
            val result = NativePortalFormSubmitter.submit(context, url, fieldsJson)
            mainHandler.post {
                when (result) {
                    is NativePortalFormSubmitter.Result.Success -> {
                        (activity as? MainActivity)?.hideAppLoading()
                        // Removes the data-elrivo-native-submitting marker from every form so it
                        // can be submitted again, and hides the page loader if the page defines
                        // one.
                        webView.evaluateJavascript(
                            """
                            (function() {
                                document.querySelectorAll('form[data-elrivo-native-submitting="1"]').forEach(function(f) {
                                    delete f.dataset.elrivoNativeSubmitting;
                                });
                                if (window.elrivoAppLoading && typeof window.elrivoAppLoading.hide === 'function') {
                                    window.elrivoAppLoading.hide();
                                }
                            })();
                            """.trimIndent(),
                            null,
                        )
                        // Navigation happens only after the markers are cleared, using the URL
                        // chosen by the submitter.
                        webView.loadUrl(result.navigateUrl)
                    }
                    is NativePortalFormSubmitter.Result.Error -> {
                        (activity as? MainActivity)?.hideAppLoading()
                        webView.evaluateJavascript(
                            """
                            (function() {
                                document.querySelectorAll('form[data-elrivo-native-submitting="1"]').forEach(function(f) {
                                    delete f.dataset.elrivoNativeSubmitting;
                                });
                                if (window.elrivoAppLoading && typeof window.elrivoAppLoading.hide === 'function') {
                                    window.elrivoAppLoading.hide();
                                }
                            })();
                            """.trimIndent(),
                            null,
                        )
                        // The error message goes through showPortalToast, which drops blank
                        // messages and posts again to the main thread.
                        showPortalToast(result.message)
                    }
                }
            }
        }.start()
    }

    @JavascriptInterface
    fun submitPortalPayment(actionUrl: String, fieldsJson: String) {
        val url = actionUrl.trim()
        if (url.isBlank()) return
        // Unlike submitPortalForm, this also shows the native payment overlay before the request
        // starts.
        mainHandler.post {
            (activity as? MainActivity)?.suppressWebLoadingIndicators()
            (activity as? MainActivity)?.showPaymentLoadingOverlay()
        }
        Thread {
            // On Redirect the overlay stays visible while openPaymentUrlFromWeb takes over; only
            // the Error branch hides it and resets the form markers.
            when (val result = NativePaymentLauncher.submit(context, url, fieldsJson)) {
                is NativePaymentLauncher.Result.Redirect -> mainHandler.post {
                    (activity as? MainActivity)?.openPaymentUrlFromWeb(result.url)
                }
                is NativePaymentLauncher.Result.Error -> mainHandler.post {
                    (activity as? MainActivity)?.hidePaymentLoadingOverlay()
                    webView.evaluateJavascript(
                        """
                        (function() {
                            document.querySelectorAll('form[data-elrivo-native-submitting="1"]').forEach(function(f) {
                                delete f.dataset.elrivoNativeSubmitting;
                            });
                            if (window.elrivoAppLoading && typeof window.elrivoAppLoading.hide === 'function') {
                                window.elrivoAppLoading.hide();
                            }
                        })();
                        """.trimIndent(),
                        null,
                    )
                    showPortalToast(result.message)
                }
            }
        }.start()
    }

    @JavascriptInterface
    fun showPortalToast(message: String) {
        // Messages that are blank after trimming produce no toast.
        val text = message.trim()
        if (text.isBlank()) return
        mainHandler.post {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }

    @JavascriptInterface
    fun refreshPortalHeader() {
        mainHandler.post {
            (activity as? MainActivity)?.refreshNativePortalHeader()
        }
    }

    @JavascriptInterface
    fun useNativePortalNav(): Boolean = BuildConfig.USE_NATIVE_LOGIN

    @JavascriptInterface
    fun useNativeAdminNav(): Boolean = BuildConfig.USE_NATIVE_LOGIN

    @JavascriptInterface
    fun useNativeTopBar(): Boolean = BuildConfig.USE_NATIVE_LOGIN

    @JavascriptInterface
    fun setAdminPageTitle(title: String) {
        mainHandler.post {
            (activity as? MainActivity)?.setNativeAdminPageTitle(title)
        }
    }

    @JavascriptInterface
    fun setAdminPageMeta(json: String) {
        mainHandler.post {
            (activity as? MainActivity)?.setNativeAdminPageMeta(json)
        }
    }

    @JavascriptInterface
    fun openAdminDrawer() {
        mainHandler.post {
            (activity as? MainActivity)?.openAdminDrawer()
        }
    }

    @JavascriptInterface
    fun getAppVersion(): String = BuildConfig.VERSION_NAME

    @JavascriptInterface
    fun getDeviceId(): String = biometricAuth.getDeviceId()

    @JavascriptInterface
    fun isBiometricAvailable(scope: String = "portal"): Boolean =
        biometricAuth.canAuthenticate()

    @JavascriptInterface
    fun hasBiometricLogin(scope: String = "portal"): Boolean =
        biometricAuth.hasStoredLogin(scope)

    @JavascriptInterface
    fun saveBiometricToken(token: String, label: String, scope: String = "portal"): Boolean =
        biometricAuth.saveToken(
            token = token,
            label = label,
            scope = scope,
        )

    @JavascriptInterface
    fun clearBiometricLogin(scope: String = "portal") {
        mainHandler.post {
            biometricAuth.clearStoredLogin(scope)
        }
    }

    @JavascriptInterface
    fun performBiometricLogin(scope: String = "portal") {
        mainHandler.post {
            // The prompt is started from the main thread; success goes on to submitBiometricLogin
            // with the same scope.
            biometricAuth.authenticate(
                onSuccess = { submitBiometricLogin(scope) },
                onError = { message ->
                    mainHandler.post {
                        // This is the class's own bridge method, so it posts once more before
                        // reaching the activity; the web loader is hidden separately in the next
                        // call.
                        hideAppLoading()
                        webView.evaluateJavascript(
                            "if(window.elrivoAppLoading){window.elrivoAppLoading.hide();}",
                            null,
                        )
                        // A blank error message hides the loaders but dispatches no failure event.
                        if (message.isNotBlank()) notifyBiometricLoginFailed(message)
                    }
                },
            )
        }
    }

    @JavascriptInterface
    fun showAppLoading(message: String) {
        mainHandler.post {
            // The portal theme is used only when the stored last role is exactly "portal".
            val portalTheme = SessionCookieStore.getLastRole(context) == "portal"
            (activity as? MainActivity)?.showAppLoading(message, portalTheme)
        }
    }

    @JavascriptInterface
    fun setAppTheme(theme: String) {
        mainHandler.post {
            (activity as? MainActivity)?.setAppTheme(theme)
        }
    }

    @JavascriptInterface
    fun hideAppLoading() {
        mainHandler.post {
            (activity as? MainActivity)?.hideAppLoading()
        }
    }

    @JavascriptInterface
    fun downloadUrl(url: String) {
        mainHandler.post {
            (activity as? MainActivity)?.downloadUrlFromWeb(url)
        }
    }

    @JavascriptInterface
    fun printPage() {
        mainHandler.post {
            (activity as? MainActivity)?.printWebContent()
        }
    }

    @JavascriptInterface
    fun setSwipeRefreshEnabled(enabled: Boolean) {
        mainHandler.post {
            (activity as? MainActivity)?.setSwipeRefreshEnabled(enabled)
        }
    }

    @JavascriptInterface
    fun setSidebarOpen(open: Boolean) {
        mainHandler.post {
            (activity as? MainActivity)?.setSidebarMenuOpen(open)
        }
    }

    @JavascriptInterface
    fun setSidebarScrollActive(active: Boolean) {
        mainHandler.post {
            (activity as? MainActivity)?.setSidebarScrollActive(active)
        }
    }

    /**
     * Does nothing unless push is enabled in the build and the last role is portal; a null or
     * blank token is dropped.
     */
    fun refreshPushToken() {
        if (!BuildConfig.FCM_ENABLED) return
        if (SessionCookieStore.getLastRole(context) != "portal") return
        PushTokenManager.fetchToken(context) { token ->
            if (token.isNullOrBlank()) return@fetchToken
            // The token is cached before posting, so onPortalPageLoaded can repost it later if
            // this post fails.
            prefs.edit { putString(KEY_PUSH_TOKEN, token) }
            postTokenToServer(token)
        }
    }

    /**
     * Re-sincroniza el token si cambió o si pasó el intervalo mínimo.
     */
    fun onPortalPageLoaded() {
        // Applies two separate 30-minute throttles, one for reposting the cached token and one for
        // asking the push provider for a fresh token.
        if (!BuildConfig.FCM_ENABLED) return
        if (SessionCookieStore.getLastRole(context) != "portal") return
        val now = System.currentTimeMillis()
        val cachedToken = prefs.getString(KEY_PUSH_TOKEN, null)
        if (!cachedToken.isNullOrBlank()) {
            val lastPosted = prefs.getString(KEY_PUSH_TOKEN_POSTED, null)
            val lastPostedAt = prefs.getLong(KEY_PUSH_TOKEN_POSTED_AT, 0L)
            // For example, with cached "A" posted as "A" ten minutes ago nothing is sent, but
            // after 31 minutes, or with cached "B", it is posted again; a missing timestamp
            // defaults to 0, so the first check always passes.
            val shouldPost =
                cachedToken != lastPosted ||
                    now - lastPostedAt >= PUSH_SYNC_MIN_INTERVAL_MS
            if (shouldPost) {
                postTokenToServer(cachedToken)
            }
        }
        val lastRefreshAt = prefs.getLong(KEY_PUSH_REFRESH_AT, 0L)
        if (now - lastRefreshAt >= PUSH_SYNC_MIN_INTERVAL_MS) {
            // The refresh time is stored before fetching, so a failed fetch still waits a full
            // interval before the next attempt.
            prefs.edit { putLong(KEY_PUSH_REFRESH_AT, now) }
            refreshPushToken()
        }
    }

    private fun submitBiometricLogin(scope: String) {
        val token = biometricAuth.getStoredToken(scope)
        val deviceId = biometricAuth.getDeviceId()
        // Without a stored token or device ID, no request is made and the page gets a failure
        // event instead.
        if (token.isNullOrBlank() || deviceId.isBlank()) {
            notifyBiometricLoginFailed("No hay acceso con huella configurado")
            return
        }

        val loginPath = BiometricAuthManager.loginPathForScope(scope)
        // Both values go inside single-quoted JavaScript string literals, so quotes, backslashes
        // and newlines must be escaped.
        val escapedToken = escapeJs(token)
        val escapedDeviceId = escapeJs(deviceId)
        // The script shows the page loader and POSTs the token and device ID as JSON with
        // same-origin credentials. It follows d.redirect only when d.ok is also set; otherwise it
        // hides the loader and dispatches elrivo:biometric-login-failed with the response as
        // detail. Network or JSON errors dispatch the event with a fixed message instead.
        val js =
            """
            (function() {
                try {
                    if (window.elrivoAppLoading) {
                        window.elrivoAppLoading.show('Iniciando sesión…');
                    }
                    fetch('$loginPath', {
                        method: 'POST',
                        credentials: 'same-origin',
                        headers: { 'Content-Type': 'application/json' },
                        body: JSON.stringify({
                            token: '$escapedToken',
                            device_id: '$escapedDeviceId'
                        })
                    })
                    .then(function(r) { return r.json(); })
                    .then(function(d) {
                        if (d.ok && d.redirect) {
                            window.location.href = d.redirect;
                            return;
                        }
                        if (window.elrivoAppLoading) window.elrivoAppLoading.hide();
                        window.dispatchEvent(new CustomEvent('elrivo:biometric-login-failed', { detail: d || {} }));
                    })
                    .catch(function() {
                        if (window.elrivoAppLoading) window.elrivoAppLoading.hide();
                        window.dispatchEvent(new CustomEvent('elrivo:biometric-login-failed', {
                            detail: { error: 'No fue posible conectar con el servidor' }
                        }));
                    });
                } catch (e) {
                    window.dispatchEvent(new CustomEvent('elrivo:biometric-login-failed', {
                        detail: { error: 'Error al iniciar sesion con huella' }
                    }));
                }
            })();
        """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    private fun notifyBiometricLoginFailed(message: String) {
        // The message is escaped because it is placed inside a single-quoted string in the event
        // detail.
        val escaped = escapeJs(message)
        val js = """
            window.dispatchEvent(new CustomEvent('elrivo:biometric-login-failed', {
                detail: { error: '$escaped' }
            }));
        """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    private fun postTokenToServer(token: String) {
        // The posted token and time are recorded only on success, so after a failure the next page
        // load retries as soon as the token differs from the last one posted.
        NativePushTokenRegistrar.register(context, token) { ok ->
            if (ok) {
                prefs.edit {
                    putString(KEY_PUSH_TOKEN_POSTED, token)
                    putLong(KEY_PUSH_TOKEN_POSTED_AT, System.currentTimeMillis())
                }
            }
        }
    }

    /**
     * Backslashes are replaced first; otherwise the backslashes added for quotes would be doubled
     * again. For example, a\b'c becomes a\\b\'c, and carriage returns are removed.
     */
    private fun escapeJs(value: String): String =
        value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "")

    companion object {
        private const val PREFS_NAME = "elrivo_app"
        private const val KEY_PUSH_TOKEN = "push_token"
        private const val KEY_PUSH_TOKEN_POSTED = "push_token_posted"
        private const val KEY_PUSH_TOKEN_POSTED_AT = "push_token_posted_at"
        private const val KEY_PUSH_REFRESH_AT = "push_refresh_at"
        // 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes, shared by both push throttles.
        private const val PUSH_SYNC_MIN_INTERVAL_MS = 30 * 60 * 1000L
    }
}
