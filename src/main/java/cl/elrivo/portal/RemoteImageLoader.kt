/*
 * Shows a remote image in an ImageView. Blank URLs show the placeholder, or hide the view when
 * placeholderRes is 0. Otherwise a background thread fetches the bytes through ElriVoHttp, decodes
 * them and posts the bitmap to the view. Any fetch or decode failure leaves the placeholder in
 * place.
 */
package cl.elrivo.portal

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import kotlin.concurrent.thread

object RemoteImageLoader {
    fun loadInto(imageView: ImageView, url: String?, placeholderRes: Int = 0) {
        if (url.isNullOrBlank()) {
            if (placeholderRes != 0) imageView.setImageResource(placeholderRes)
            else imageView.visibility = View.GONE
            return
        }
        imageView.visibility = View.VISIBLE
        if (placeholderRes != 0) imageView.setImageResource(placeholderRes)

        val appContext = imageView.context.applicationContext
        thread {
            val bitmap = runCatching {
                ElriVoHttp.getBytes(appContext, url)
                    ?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
            }.getOrNull()
            if (bitmap != null) {
                imageView.post { imageView.setImageBitmap(bitmap) }
            }
        }
    }
}
