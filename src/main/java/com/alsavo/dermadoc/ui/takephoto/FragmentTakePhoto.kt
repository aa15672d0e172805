/*
 * Opens the device camera once the permission answer arrives and starts the preview as soon as
 * both the camera and the preview surface exist, whichever comes first. The shutter writes the
 * JPEG bytes to a new cache file and hands it to TakePhotoVM. Its croppedCompletePath LiveData
 * then navigates to the upload screen with the cropped file's path. Teardown releases the camera
 * and restores the activity's camera button.
 */
package com.alsavo.dermadoc.ui.takephoto

import android.Manifest
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.Config
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.alsavo.dermadoc.ui.MainActivity
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoFragment
import com.alsavo.dermadoc.utils.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Camera screen: a preview under the TargetView frame and a shutter. The photo is cropped to the
 * frame by TakePhotoVM, then uploaded.
 */
@Suppress("DEPRECATION")
class FragmentTakePhoto : BaseFragment() {

    private val viewModel: TakePhotoVM by viewModels()
    /**
     * Null until the permission is granted and again after onDestroyView; every use goes through
     * ?. so calls made before opening do nothing.
     */
    private var camera: Camera? = null
    private var showBottomBar = false

    /** Opens the camera once the user grants it; a refusal goes back to the previous screen. */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openCamera() else findNavController().popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_take_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or key counts as false, which hides the bottom bar; the same value
        // decides later whether the camera button comes back.
        showBottomBar = arguments?.getBoolean("SHOW_BOTTOM_BAR") ?: false
        val activity = requireActivity() as MainActivity
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).visibility =
            if (showBottomBar) View.VISIBLE else View.GONE
        activity.showCameraBtn(false)

        // Asks only when not granted yet; the answer comes back to cameraPermission.
        cameraPermission.launch(Manifest.permission.CAMERA)
        requireView().findViewById<SurfaceView>(R.id.svPreview).holder.addCallback(object : SurfaceHolder.Callback {
            // One of the two ways the preview starts: here when the surface appears after the
            // camera opened, or in openCamera when the surface was ready first; startPreview does
            // nothing while camera is null.
            override fun surfaceCreated(holder: SurfaceHolder) = startPreview(holder)

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })

        requireView().findViewById<Button>(R.id.btnShutter).setOnClickListener {
            // Disabled so a second tap cannot start another capture while the first one is still
            // running.
            it.isEnabled = false
            camera?.takePicture(null, null) { data, _ ->
                val photoFile = Utils.createCacheFile(requireContext(), Config.IMAGES_DIR)
                photoFile.writeBytes(data)
                viewModel.resizeAndSavePhoto(photoFile)
            }
        }
    }

    private fun openCamera() {
        camera = Camera.open()
        val holder = requireView().findViewById<SurfaceView>(R.id.svPreview).holder
        // Covers the case where the surface was created before the permission answer; otherwise
        // surfaceCreated starts the preview later.
        if (holder.surface?.isValid == true) startPreview(holder)
    }

    private fun startPreview(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun addObservers() {
        // Registered by BaseFragment once the view exists, so each new cropped path navigates to
        // the upload screen.
        addObserver(viewModel.croppedCompletePath, Observer {
            findNavController().navigate(
                R.id.action_fragmentTakePhoto_to_uploadPhotoFragment,
                bundleOf(UploadPhotoFragment.FILE_PATH to it)
            )
        })
    }

    override fun onDestroyView() {
        // Released before the view goes so the next screen can open the camera; nulling it turns
        // later preview calls into no-ops, and the camera button returns only if this screen
        // showed the bottom bar.
        camera?.release()
        camera = null
        (requireActivity() as MainActivity).showCameraBtn(showBottomBar)
        super.onDestroyView()
    }
}
