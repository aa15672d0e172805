// The start command: runs the app under Robolectric, its host here, the way a phone would start it
// (App, then MainActivity from the launcher), waits out the splash, prints which screen shows and
// its texts, and saves a picture of it to target/start-screen.png. Not a test: surefire runs it only
// when named (see README).
package com.alsavo.dermadoc.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowImageFileCamera::class])
class StartApp {

    @Test
    fun start() {
        // The app's server setting points at the diagnosis server stand-in on this machine.
        System.setProperty(SERVER_PROPERTY, System.getProperty(SERVER_PROPERTY) ?: "http://127.0.0.1:8099/")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navController = activity.findNavController(R.id.navHostFragment)
        show(activity)

        val deadline = System.currentTimeMillis() + 10_000
        while (navController.currentDestination?.id == R.id.fragmentSplash && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
        show(activity)

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: target/start-screen.png")
    }

    private fun show(activity: MainActivity) {
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        println("Screen: " + navHost.childFragmentManager.primaryNavigationFragment?.javaClass?.simpleName)
        texts(activity.window.decorView).forEach { println("  text: $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val SERVER_PROPERTY = "dermadoc.server.url"
    }
}
