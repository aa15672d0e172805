/*
 * Drives a new scan from the home camera button through the chooser dialog. Item 0 opens the
 * take-photo screen and asks for the camera permission; the shutter then hands a 120x120 file to
 * the upload screen. Item 1 starts an outside picker, whose result reaches the upload screen as a
 * Uri. The camera is ShadowImageFileCamera, given a generated photo's path through a system
 * property before launch. The last test calls TakePhotoVM's crop directly on a drawn image.
 */
package com.alsavo.dermadoc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import com.alsavo.dermadoc.host.ShadowImageFileCamera
import com.alsavo.dermadoc.ui.MainActivity
import com.alsavo.dermadoc.ui.home.HomeFragment
import com.alsavo.dermadoc.ui.takephoto.FragmentTakePhoto
import com.alsavo.dermadoc.ui.takephoto.TakePhotoVM
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(shadows = [ShadowImageFileCamera::class])
class NewScanTest : AppTest() {

    /**
     * Launches, taps the camera button and idles, so the chooser dialog is showing before a test
     * picks an item from it.
     */
    private fun openChooserFromHome() = launch().also {
        it.findViewById<View>(R.id.btnCamera).performClick()
        idle()
    }

    /** Answers the camera permission request as the user would. */
    private fun MainActivity.answerCameraRequest(grant: Boolean) {
        // First checks that the last request asked for the camera permission alone. A grant is
        // also recorded on the application's shadow so that later permission checks see it. The
        // result is then delivered to the activity as the system would deliver it.
        val request = shadowOf(this).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        idle()
    }

    @Test
    fun takeAPhotoOpensTheCameraAndTheShutterUploadsACroppedSquare() {
        preferences.saveUserVisitedOnboarding()
        val photo = molePhoto(File(app.cacheDir, "camera.jpg"), 400, 300)
        System.setProperty(ShadowImageFileCamera.IMAGE_PROPERTY, photo.path)
        val activity = openChooserFromHome()
        latestDialog().choose(0)
        assertTrue(activity.screen() is FragmentTakePhoto)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomNav).visibility)
        activity.answerCameraRequest(grant = true)

        activity.view<View>(R.id.btnShutter).performClick()
        // The capture and crop are polled for instead of being settled by one idle().
        waitUntil { activity.screen() is UploadPhotoFragment }
        val path = activity.screen().requireArguments().getString(UploadPhotoFragment.FILE_PATH)!!
        // inJustDecodeBounds reads only the saved file's size; 120 is 30% of the 400-pixel width.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        assertEquals(120, options.outWidth)
        assertEquals(120, options.outHeight)
    }

    @Test
    fun refusedCameraPermissionGoesBackToThePreviousScreen() {
        preferences.saveUserVisitedOnboarding()
        val activity = openChooserFromHome()
        latestDialog().choose(0)
        activity.answerCameraRequest(grant = false)
        // Denial leaves the camera screen for Home, where the chooser was opened.
        assertTrue(activity.screen() is HomeFragment)
    }

    @Test
    fun choosePhotoHandsThePickedImageToTheUploadScreen() {
        preferences.saveUserVisitedOnboarding()
        val activity = openChooserFromHome()
        latestDialog().choose(1)
        // Item 1 starts an activity for result wrapped in a chooser intent. The shadow hands back
        // RESULT_OK with the picked file's Uri, which the upload screen receives under FILE_URI
        // rather than FILE_PATH.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)

        val picked = Uri.fromFile(molePhoto(File(app.cacheDir, "picked.jpg")))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertTrue(activity.screen() is UploadPhotoFragment)
        assertEquals(picked.toString(), activity.screen().requireArguments().getString(UploadPhotoFragment.FILE_URI))
    }

    @Test
    fun cropKeepsTheTargetSquareTurnedAQuarterClockwise() {
        // 400x300: the target's side is 30% of 400, centred; its left half red, its right half blue.
        val file = File(app.cacheDir, "crop.png")
        // Worked case: the side is 0.3 × 400 = 120, centred at x (400 − 120) / 2 = 140..260 and y
        // (300 − 120) / 2 = 90..210. The red and blue rectangles fill exactly that square's
        // halves.
        val bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawRect(140f, 90f, 200f, 210f, Paint().apply { color = Color.RED })
            drawRect(200f, 90f, 260f, 210f, Paint().apply { color = Color.BLUE })
        }
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }

        val viewModel = TakePhotoVM()
        // The crop is written back over the same file, and croppedCompletePath is set to that path
        // when done.
        viewModel.resizeAndSavePhoto(file)
        waitUntil { viewModel.croppedCompletePath.value == file.path }

        // A clockwise quarter turn moves the left half to the top, so row 15 must be red and row
        // 105 blue. Low green at (2,2) shows that no white margin was cropped in.
        val cropped = BitmapFactory.decodeFile(file.path)
        assertEquals(120, cropped.width)
        assertEquals(120, cropped.height)
        assertTrue(Color.red(cropped.getPixel(60, 15)) > 200 && Color.blue(cropped.getPixel(60, 15)) < 60)
        assertTrue(Color.blue(cropped.getPixel(60, 105)) > 200 && Color.red(cropped.getPixel(60, 105)) < 60)
        assertTrue(Color.green(cropped.getPixel(2, 2)) < 60)
    }
}
