/*
 * Shows a dropdown list of the signed-in user's notifications under an anchor view. show() opens
 * the popup and starts load(), which fetches on a background thread and then, on the UI thread,
 * fills the adapter and switches between the spinner, the list and the empty view. The mark-all
 * button sends the read-all request and then reloads. Tapping a row closes the popup and passes
 * its link to onNavigate, and onLoaded runs after every load whether or not the fetch succeeded.
 */
package cl.elrivo.portal

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cl.elrivo.portal.databinding.ItemNativeNotificationBinding
import cl.elrivo.portal.databinding.NativeNotificationsPopupBinding

import kotlin.concurrent.thread

/**
 * Lista de notificaciones bajo la campana: carga, vacío, "marcar todas como leídas" y toque -> enlace.
 */
class NotificationsPopup(
    private val activity: AppCompatActivity,
    private val baseUrl: String,
    private val portal: Boolean,
    private val anchor: View,
    private val onNavigate: (String) -> Unit,
    private val onLoaded: () -> Unit
) {
    private val binding = NativeNotificationsPopupBinding.inflate(LayoutInflater.from(activity))
    private val adapter = Adapter()
    private val popup: PopupWindow

    init {
        val density = activity.resources.displayMetrics.density
        // The width is 340dp, capped at the screen width minus 16dp; at density 2 on a 600px-wide
        // screen that is min(680, 568) = 568px.
        val width = minOf((340 * density).toInt(), activity.resources.displayMetrics.widthPixels - (16 * density).toInt())
        // The last argument makes the popup focusable, and the transparent background together
        // with isOutsideTouchable lets a touch outside the popup dismiss it.
        popup = PopupWindow(binding.root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 16f
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
        }
        binding.notifRecycler.layoutManager = LinearLayoutManager(activity)
        binding.notifRecycler.adapter = adapter
        binding.notifEmptyView.setText(R.string.native_top_no_notifications)
        binding.notifMarkAllBtn.setText(R.string.native_top_mark_all_read)
        binding.notifMarkAllBtn.setOnClickListener { markAllRead() }
    }

    fun show() {
        // The vertical offset is 6 raw pixels, not dp, and Gravity.END lines up the popup's end
        // edge with the anchor's.
        popup.showAsDropDown(anchor, 0, 6, Gravity.END)
        load()
    }

    fun dismiss() {
        popup.dismiss()
    }

    private fun load() {
        showLoading()
        thread {
            val result = NotificationsApi.fetch(activity, baseUrl, portal)
            activity.runOnUiThread {
                // A failed fetch (null) keeps the previous items, so a failed reload still shows
                // the last list and shows the empty view only if there was none.
                if (result != null) adapter.items = result.items
                binding.notifLoading.visibility = View.GONE
                binding.notifRecycler.visibility = if (adapter.items.isEmpty()) View.GONE else View.VISIBLE
                binding.notifEmptyView.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
                onLoaded()
            }
        }
    }

    private fun markAllRead() {
        showLoading()
        thread {
            // The Boolean result is ignored, so the list is reloaded whether or not marking
            // succeeded.
            NotificationsApi.markAllRead(activity, baseUrl)
            activity.runOnUiThread { load() }
        }
    }

    private fun showLoading() {
        binding.notifLoading.visibility = View.VISIBLE
        binding.notifRecycler.visibility = View.GONE
        binding.notifEmptyView.visibility = View.GONE
    }

    private fun open(item: NotificationsApi.Notification) {
        dismiss()
        // A blank link is passed on as an empty string; any other link is resolved to an absolute
        // URL first.
        onNavigate(if (item.link.isBlank()) "" else MobileAuthApi.absoluteUrl(activity, item.link))
    }

    private class Holder(val row: ItemNativeNotificationBinding) : RecyclerView.ViewHolder(row.root)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        /**
         * Assigning a whole new list redraws every row; load() only assigns it inside
         * runOnUiThread.
         */
        var items: List<NotificationsApi.Notification> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(ItemNativeNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.row.notifTitle.text = item.title
            holder.row.notifMessage.text = item.message
            holder.row.notifTime.text = item.time
            holder.row.notifUnreadDot.visibility = if (item.read) View.GONE else View.VISIBLE
            // The listener captures the item bound at this moment, so a recycled row opens its
            // current item.
            holder.row.root.setOnClickListener { open(item) }
        }
    }
}
