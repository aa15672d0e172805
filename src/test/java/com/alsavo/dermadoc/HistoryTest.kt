/*
 * Seeds three saved scans, two on the head and one on the left leg, all sharing one drawn mole
 * photo, then launches past onboarding. The tests check the home pins, the history tiles, the list
 * for a single body part, and a saved scan opened from that list. They wait on the main looper
 * because counts and rows arrive from background loading.
 */
package com.alsavo.dermadoc

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.FileScan.BodyPart
import com.alsavo.dermadoc.ui.MainActivity
import com.alsavo.dermadoc.ui.historybodypart.FragmentHistoryBody
import com.alsavo.dermadoc.ui.scanresult.ScanResultFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.imageview.ShapeableImageView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class HistoryTest : AppTest() {

    private lateinit var activity: MainActivity

    @Before
    fun saveScansAndLaunch() {
        // One drawn photo file backs all three scans, so the image views have something to load.
        val photo = molePhoto(File(app.cacheDir, "scan.jpg")).path
        onBackground {
            // The times 1_700_000_000 and 1_700_100_000 make Nose older than Ear, so it lists
            // first; its "high" risk drives the red border checked later.
            db.fileScanDao().insertScan(FileScan("Nose", photo, BodyPart.HEAD, 1_700_000_000, "Risk assessment: high", "high"))
            db.fileScanDao().insertScan(FileScan("Ear", photo, BodyPart.HEAD, 1_700_100_000, "Risk assessment: low", "low"))
            db.fileScanDao().insertScan(FileScan("Knee", photo, BodyPart.LEFT_LEG, 1_700_000_000, "", "medium"))
        }
        preferences.saveUserVisitedOnboarding()
        activity = launch()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun rows(): RecyclerView {
        val rows = activity.view<RecyclerView>(R.id.rvScans)
        // Waits until every adapter item has a view and there is at least one, so rows exist
        // before they are read.
        waitUntil { rows.childCount == rows.adapter!!.itemCount && rows.childCount > 0 }
        return rows
    }

    @Test
    fun homePinsCountScansPerPartAndOpenThatPartsHistory() {
        // The head has 2 scans, the left leg 1 and the body none, which still shows "0".
        waitUntil { activity.view<View>(R.id.pinHead).text(R.id.pinText) == "2" }
        assertEquals("1", activity.view<View>(R.id.pinLeftLeg).text(R.id.pinText))
        assertEquals("0", activity.view<View>(R.id.pinBody).text(R.id.pinText))

        activity.view<View>(R.id.pinLeftLeg).performClick()
        idle()
        assertTrue(activity.screen() is FragmentHistoryBody)
        // The title is formatted with the part's display name, "Left leg" for LEFT_LEG.
        assertEquals(activity.getString(R.string.title_history_body, "Left leg"), activity.view<TextView>(R.id.tvTitle).text)
        assertEquals("Knee", rows().getChildAt(0).text(R.id.tvScanName))
    }

    @Test
    fun historyTilesShowNamesAndCountsAndOpenThatPart() {
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.fragmentHistory
        idle()
        val head = activity.view<View>(R.id.vHead)
        waitUntil { head.text(R.id.tvBodyPartCount) == "2" }
        assertEquals(activity.getString(R.string.head), head.text(R.id.tvBodyPartName))
        assertEquals("1", activity.view<View>(R.id.vLeftLeg).text(R.id.tvBodyPartCount))
        assertEquals("0", activity.view<View>(R.id.vRightArm).text(R.id.tvBodyPartCount))

        head.performClick()
        idle()
        // Oldest first within the head: Nose, then Ear.
        assertEquals(listOf("Nose", "Ear"), rows().let { r -> (0 until r.childCount).map { r.getChildAt(it).text(R.id.tvScanName) } })
    }

    @Test
    fun aRowOpensTheSavedScanWithItsTextRiskAndImage() {
        activity.view<View>(R.id.pinHead).performClick()
        idle()
        // The first head row is Nose, the high-risk scan.
        val first = rows().getChildAt(0)
        assertNotNull(first.findViewById<ImageView>(R.id.ivScan).drawable)
        assertTrue(first.text(R.id.tvScanCreateDate).isNotBlank())

        first.performClick()
        idle()
        assertTrue(activity.screen() is ScanResultFragment)
        assertEquals("Nose", activity.view<TextView>(R.id.tvTitle).text)
        assertEquals("Risk assessment: high", activity.view<TextView>(R.id.tvResult).text.toString())
        // A high risk shows a red border and makes the attention text visible.
        assertEquals(ContextCompat.getColor(activity, R.color.red),
            (activity.view<ShapeableImageView>(R.id.ivBorder).background as ColorDrawable).color)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.tvAtention).visibility)
        assertNotNull(activity.view<ShapeableImageView>(R.id.ivUploadedImage).drawable)
    }
}
