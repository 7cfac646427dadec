package cl.elrivo.portal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cl.elrivo.stub.PortalStubServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): launches SplashActivity in Robolectric, the app's host here, against the stand-in server
 * from stubs/, follows the activities that it starts, prints the screen that ends up showing with its visible
 * texts and saves a screenshot to target/elrivo-start.png. Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ElriVoStart {
    @Test
    fun start() {
        PortalStubServer.start()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Follows each started activity in turn until none starts within 10 s; the last one built
        // is the screen that gets shown.
        while (true) {
            val next = awaitStartedActivity(activity) ?: break
            println("ElriVo: ${activity.javaClass.simpleName} -> ${next.component?.shortClassName}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // Gives the final screen one more second of looper time to settle before its texts and
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        println("ElriVo: showing ${activity.javaClass.simpleName}")
        visibleTexts(activity.window.decorView).forEach { println("  | $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/elrivo-start.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("ElriVo: screenshot ${file.absolutePath}")
    }

    // The splash waits (and may ask the server) before it routes: give it up to 10 s.
    private fun awaitStartedActivity(activity: Activity): Intent? {
        // Real time is used here because the splash may wait on server calls off the main thread.
        // Each round advances the looper by 100 ms and sleeps 20 ms.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // Fields print their text in brackets, or their hint when they are empty.
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
