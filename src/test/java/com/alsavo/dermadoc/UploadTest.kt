/*
 * Opens UploadPhotoFragment directly with a photo path. A suitable photo spends one single scan,
 * survives a rotation without being sent again, and leads to the result screen and then the save
 * screen. An unsuitable one shows the error and offers the chooser again. Other tests navigate to
 * the result and save screens with a Predict parsed by Gson, checking the risk colours and the
 * stored FileScan.
 */
package com.alsavo.dermadoc

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.ui.MainActivity
import com.alsavo.dermadoc.ui.home.HomeFragment
import com.alsavo.dermadoc.ui.predictresult.PredictResultFragment
import com.alsavo.dermadoc.ui.saveresult.FragmentSaveResult
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoFragment
import com.alsavo.dermadoc.utils.InputEditTextBack
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UploadTest : AppTest() {

    /**
     * Marks onboarding visited before launch, then navigates straight to the upload screen with
     * the photo under FILE_PATH.
     */
    private fun upload(photo: File): MainActivity {
        preferences.saveUserVisitedOnboarding()
        return launch().also {
            it.nav().navigate(R.id.uploadPhotoFragment, bundleOf(UploadPhotoFragment.FILE_PATH to photo.path))
            idle()
        }
    }

    private fun MainActivity.text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Reads the border colour from a ColorDrawable background; a background of another type fails
     * the cast.
     */
    private fun MainActivity.borderColor() = (view<ShapeableImageView>(R.id.ivBorder).background as ColorDrawable).color

    @Test
    fun suitablePhotoIsRatedByTheServerAndTheResultShowsItsRisk() {
        val before = upload(molePhoto(File(app.cacheDir, "mole.jpg")))
        waitUntil { before.text(R.id.tvUploadResult) == before.getString(R.string.photo_suitable) }
        // One single scan is spent, taking the count from 0 to -1.
        assertEquals(-1, preferences.loadAvailableScans())

        // A rotation keeps the finished upload: the photo is not sent or paid for again.
        val activity = recreated()
        // The viewModel after recreation is expected to be the one that finished. Waiting until
        // its scope's Job has no children means no coroutine is left to upload or spend again
        // before the count is rechecked.
        val kept = (activity.screen() as UploadPhotoFragment).viewModel
        waitUntil { kept.scope.coroutineContext[Job]!!.children.none() }
        assertEquals(-1, preferences.loadAvailableScans())
        assertEquals(activity.getString(R.string.analyzed_success), activity.text(R.id.tvUploadDescription))

        activity.view<Button>(R.id.btnResult).performClick()
        idle()
        assertTrue(activity.screen() is PredictResultFragment)
        // Low risk gives a green border and hides the tvAtention warning.
        assertTrue(activity.text(R.id.tvResult).startsWith("Risk assessment: low"))
        assertEquals(ContextCompat.getColor(activity, R.color.green), activity.borderColor())
        assertEquals(View.GONE, activity.view<View>(R.id.tvAtention).visibility)

        activity.view<Button>(R.id.btnResult).performClick()
        idle()
        assertTrue(activity.screen() is FragmentSaveResult)
    }

    @Test
    fun unsuitablePhotoShowsTheErrorAndTryAgainReopensTheChooser() {
        // A mole drawn in rgb(225, 180, 150) is expected to be judged not suitable, and the count
        // stays 0.
        val flat = molePhoto(File(app.cacheDir, "flat.jpg"), mole = Color.rgb(225, 180, 150))
        val activity = upload(flat)
        waitUntil { activity.text(R.id.tvUploadResult) == activity.getString(R.string.photo_not_suitable) }
        assertEquals(View.VISIBLE, activity.view<View>(R.id.clErrorDetails).visibility)
        assertEquals(0, preferences.loadAvailableScans())

        // After a failure, btnResult opens the chooser again, whose first item is take_a_photo.
        activity.view<Button>(R.id.btnResult).performClick()
        idle()
        assertEquals(activity.getString(R.string.take_a_photo), latestDialog().listView.adapter.getItem(0))
    }

    @Test
    fun highRiskResultIsRedWithTheWarning() {
        preferences.saveUserVisitedOnboarding()
        val activity = launch()
        // High risk turns the border red and shows the warning.
        val predict = Gson().fromJson("""{"risk_level":"high","description":"Diagnosis: Melanoma"}""", Predict::class.java)
        activity.nav().navigate(R.id.predictResultFragment, bundleOf("BUNDLE_DATA" to predict))
        idle()
        assertEquals(ContextCompat.getColor(activity, R.color.red), activity.borderColor())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.tvAtention).visibility)
    }

    @Test
    fun saveNeedsANameThenStoresTheScanUnderTheChosenPart() {
        preferences.saveUserVisitedOnboarding()
        val activity = launch()
        val photo = molePhoto(File(app.cacheDir, "saved.jpg"))
        val predict = Gson().fromJson("""{"risk_level":"medium","description":"Risk assessment: medium"}""", Predict::class.java)
        activity.nav().navigate(R.id.fragmentSaveResult, bundleOf("BUNDLE_DATA" to predict, "FILE_PATH" to photo.path))
        idle()

        activity.view<Button>(R.id.btnSaveScan).performClick()
        // Saving with an empty name sets this error on the field.
        assertEquals(activity.getString(R.string.cant_be_empty), activity.view<InputEditTextBack>(R.id.etScanName).error)

        activity.view<InputEditTextBack>(R.id.etScanName).setText("Left shoulder")
        // The spinner's positions follow BodyPart's declaration order, so the ordinal selects
        // LEFT_ARM.
        activity.view<AppCompatSpinner>(R.id.spinner).setSelection(FileScan.BodyPart.LEFT_ARM.ordinal)
        activity.view<Button>(R.id.btnSaveScan).performClick()
        waitUntil { activity.screen() is HomeFragment }
        // single() also proves that exactly one scan was stored.
        val scan = onBackground { db.fileScanDao().loadScans() }.single()
        assertEquals("Left shoulder", scan.name)
        assertEquals(FileScan.BodyPart.LEFT_ARM, scan.bodyPart)
        assertEquals(photo.path, scan.filePath)
        assertEquals("medium", scan.risk_level)
        // The description's label, up to the colon, is stored wrapped in <b> tags.
        assertEquals("<b>Risk assessment:</b> medium", scan.text)
        // The left-arm pin's counter is polled until it reads 1.
        waitUntil {
            activity.view<View>(R.id.pinLeftArm).findViewById<TextView>(R.id.pinText).text == "1"
        }
    }
}
