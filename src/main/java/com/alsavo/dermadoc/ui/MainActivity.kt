/*
 * Hosts the navigation graph behind the bottom bar and owns a Billing object, created in onCreate
 * and destroyed in onDestroy. The floating camera button opens a chooser whose result lands in a
 * view-less NewScanFragment, which sends a picked gallery image to the upload screen as a URI
 * string. Screens such as the camera screen hide and show that button through showCameraBtn.
 */
package com.alsavo.dermadoc.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.Billing
import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoFragment
import com.alsavo.dermadoc.utils.showDialogChooser
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

/**
 * The layout is set inside super.onCreate, before fragments restored after a rotation are created,
 * so HomeFragment finds the bottom bar and the camera button there.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main), DIAware, Billing.PurchaseListener {

    override val di by closestDI()
    private val preferenceManager: PreferenceManager by instance()

    lateinit var billing: Billing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast expects the layout's navHostFragment to be a NavHostFragment; its controller
        // drives both the bottom bar and NewScanFragment's navigation.
        val navHost = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        findViewById<BottomNavigationView>(R.id.bottomNav).setupWithNavController(navHost.navController)

        // The camera button's chooser runs from a view-less child of the nav host, so that a
        // picked image comes back to it whichever screen is showing.
        if (savedInstanceState == null)
            // Only on a fresh start: after a rotation the fragment manager restores the tagged
            // fragment itself, and adding it again would create a second one under the same tag.
            navHost.childFragmentManager.beginTransaction().add(NewScanFragment(), NEW_SCAN).commit()
        findViewById<View>(R.id.btnCamera).setOnClickListener {
            // The !! relies on NEW_SCAN having been added above or restored; the request code
            // passed here is the one NewScanFragment checks in onActivityResult.
            showDialogChooser(
                navHost.childFragmentManager.findFragmentByTag(NEW_SCAN)!!,
                NewScanFragment.GALLERY_REQUEST_CODE,
                R.id.fragmentTakePhoto,
                true
            )
        }

        // The activity is passed twice, once as context and once as the Billing.PurchaseListener
        // it implements.
        billing = Billing(this, preferenceManager, this)
    }

    override fun onDestroy() {
        // billing is lateinit, so this relies on onCreate having reached the line that builds it.
        billing.destroy()
        super.onDestroy()
    }

    fun showCameraBtn(show: Boolean) {
        findViewById<View>(R.id.btnCamera).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onPurchaseAccepted(skus: List<String>) {}

    override fun onPurchaseFailed(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    override fun onConsumeAll() {}

    class NewScanFragment : Fragment() {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Reacts only to the gallery request and only when a URI came back; a cancelled pick
            // leaves data null and nothing happens.
            if (requestCode == GALLERY_REQUEST_CODE && data?.data != null) {
                // findNavController works here because this fragment sits in the nav host's child
                // fragment manager.
                findNavController().navigate(
                    R.id.uploadPhotoFragment,
                    bundleOf(UploadPhotoFragment.FILE_URI to data.data!!.toString())
                )
            }
        }

        companion object {
            /**
             * Shared with the chooser call in onCreate so the result can be matched to it.
             */
            const val GALLERY_REQUEST_CODE = 300
        }
    }

    companion object {
        private const val NEW_SCAN = "NEW_SCAN"
    }
}
