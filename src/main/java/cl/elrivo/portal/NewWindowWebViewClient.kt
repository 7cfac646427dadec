/*
 * Handles navigation requested inside a child WebView opened for a new window. If
 * loadInternalNavigationInMainWebView accepts the URL, the child is destroyed. Otherwise
 * openedExternalApp is set and the URL goes to openExternalUri. Both overloads return true, so the
 * child never loads the page itself; the one exception is a blank URL in the deprecated overload.
 */
package cl.elrivo.portal

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class NewWindowWebViewClient(
    private val activity: MainActivity
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(childView: WebView, request: WebResourceRequest): Boolean {
        if (activity.loadInternalNavigationInMainWebView(request.url)) {
            childView.destroy()
            return true
        }
        activity.openedExternalApp = true
        activity.openExternalUri(request.url)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(childView: WebView?, url: String?): Boolean {
        val rawUrl = url.orEmpty()
        // A blank URL returns false, leaving the child WebView to handle it itself.
        if (rawUrl.isBlank()) return false
        val requestUri = Uri.parse(rawUrl)
        if (activity.loadInternalNavigationInMainWebView(requestUri)) {
            childView?.destroy()
            return true
        }
        activity.openedExternalApp = true
        activity.openExternalUri(requestUri)
        return true
    }
}
