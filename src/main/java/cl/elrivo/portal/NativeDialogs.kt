/*
 * Builds and shows two modal dialogs from inflated layouts: a confirm prompt with cancel and
 * confirm buttons, and a help notice with one OK button. Both follow the same order. The layout is
 * inflated and its text filled, then wrapped in a plain Dialog whose window gets a transparent
 * background and a dimmed backdrop. The window is sized after show(). Only the confirm button runs
 * the caller's callback; cancel, OK and the back press just close the dialog.
 */
package cl.elrivo.portal

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import android.app.Dialog

object NativeDialogs {
    fun showConfirm(
        activity: AppCompatActivity,
        title: CharSequence,
        message: CharSequence,
        confirmLabel: CharSequence,
        danger: Boolean = false,
        onConfirm: () -> Unit
    ) {
        // Inflated with no parent, because the Dialog becomes the view's container at
        // setContentView.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_native_confirm, null, false)
        view.findViewById<TextView>(R.id.dialogTitle).text = title
        view.findViewById<TextView>(R.id.dialogMessage).text = message
        val confirm = view.findViewById<MaterialButton>(R.id.dialogBtnConfirm)
        confirm.text = confirmLabel
        // danger selects portal_danger, otherwise portal_primary; valueOf builds a single-colour
        // list, so the tint is the same in every button state.
        val confirmColor = ContextCompat.getColor(
            activity,
            if (danger) R.color.portal_danger else R.color.portal_primary
        )
        confirm.backgroundTintList = ColorStateList.valueOf(confirmColor)

        val dialog = Dialog(activity)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        // A transparent window background means only the inflated layout's own background is
        // drawn, not the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(0.55f)

        view.findViewById<MaterialButton>(R.id.dialogBtnCancel).setOnClickListener { dialog.dismiss() }
        // dismiss() comes before onConfirm, so the dialog is already closing when the callback
        // runs, even if the callback throws.
        confirm.setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }
        // The width is set after show() to 88% of the screen width in pixels, truncated, so 1080
        // px gives 950 px (950.4); the height wraps the content.
        dialog.show()
        dialog.window?.setLayout(
            (activity.resources.displayMetrics.widthPixels * 0.88f).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    fun showHelp(
        activity: AppCompatActivity,
        title: CharSequence,
        message: CharSequence
    ) {
        // A message that is empty or whitespace only shows nothing, so no empty help box can
        // appear.
        if (message.isBlank()) {
            return
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_native_help, null, false)
        view.findViewById<TextView>(R.id.helpDialogTitle).text = title
        view.findViewById<TextView>(R.id.helpDialogMessage).text = message

        val dialog = Dialog(activity)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(0.55f)

        view.findViewById<MaterialButton>(R.id.helpDialogOk).setOnClickListener { dialog.dismiss() }
        dialog.show()
        dialog.window?.setLayout(
            (activity.resources.displayMetrics.widthPixels * 0.88f).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }
}
