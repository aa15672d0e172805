/*
 * Gives every test a Robolectric App whose server URL comes from a system property, set before
 * each test to a local DiagnosisServer that starts on the first use and is then reused. Helpers
 * launch MainActivity, reach the current navigation screen and its views, work dialogs, drive the
 * main looper, run Room work off the main thread and draw JPEG test photos.
 */
package com.alsavo.dermadoc

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import org.robolectric.RuntimeEnvironment
import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.data.localdb.LocalDB
import com.alsavo.dermadoc.host.DiagnosisServer
import com.alsavo.dermadoc.ui.MainActivity
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Base of the app tests: the app under Robolectric, its server setting pointed at the diagnosis
 * server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {

    val app: App get() = RuntimeEnvironment.getApplication() as App
    /**
     * A fresh PreferenceManager over the app each time it is read.
     */
    val preferences get() = PreferenceManager(app)
    /**
     * Taken from the app's Kodein container, so tests read and write the same LocalDB the screens
     * use.
     */
    val db: LocalDB get() = app.di.direct.instance()

    @Before
    fun pointAtStubServer() {
        // Set before any activity starts so the API is built against the local server.
        System.setProperty("dermadoc.server.url", serverUrl)
    }

    private lateinit var controller: ActivityController<MainActivity>

    /** Starts MainActivity as the launcher would and waits out the splash. */
    fun launch(): MainActivity {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The splash navigates away by itself; where it lands depends on saved preferences, so
        // tests save those before launching.
        waitUntil { activity.nav().currentDestination?.id != R.id.fragmentSplash }
        return activity
    }

    /** The activity as the system builds it again after a rotation, from its saved state. */
    fun recreated(): MainActivity = controller.recreate().get().also { idle() }

    fun MainActivity.nav(): NavController = findNavController(R.id.navHostFragment)

    /**
     * The nav host's primaryNavigationFragment is the screen currently shown; the !! fails at once
     * if there is none.
     */
    fun MainActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment!!

    fun <T : View> MainActivity.view(id: Int): T = screen().requireView().findViewById(id)

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun Dialog.choose(position: Int) {
        (this as AlertDialog).listView.performItemClick(null, position, position.toLong())
        idle()
    }

    /**
     * Runs every task queued on the paused main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until condition holds: background work posts its results there. */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // With the default timeout, a condition still false after 15 s fails with "timed out"; the
        // 20 ms sleep gives background threads time between idles.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** Room refuses the main thread. */
    fun <T> onBackground(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching carries any exception across the join so getOrThrow rethrows it on the test
        // thread.
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    /** A skin-coloured photo with a dark, round mole in the middle. */
    fun molePhoto(file: File, width: Int = 400, height: Int = 300, mole: Int = Color.rgb(60, 40, 30)): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(225, 180, 150))
            // The radius is a sixth of the shorter side: 300 / 6 = 50 px for the default 400 × 300
            // photo.
            drawCircle(width / 2f, height / 2f, minOf(width, height) / 6f, Paint().apply { color = mole })
        }
        file.parentFile?.mkdirs()
        // Written as JPEG at quality 95, creating missing parent folders first.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    companion object {
        /**
         * Port 0 lets the server take any free port; the lazy start runs once and every test
         * shares the URL.
         */
        val serverUrl: String by lazy { "http://127.0.0.1:${DiagnosisServer.start(0).address.port}/" }
    }
}
