/*
 * Shows one photo while it is uploaded and scanned, then the outcome. The upload starts in
 * onCreate from either a FILE_PATH or a FILE_URI argument and runs in the fragment's viewModel.
 * The views follow the viewModel's LiveData: the bitmap and percent observers are here, and status
 * changes go to UploadStatusObserver, which reads filePath, viewModel and GALLERY_REQUEST_CODE and
 * calls updateViews. filePath is kept across recreation through the saved state, and a gallery
 * pick returned in onActivityResult starts another upload.
 */
package com.alsavo.dermadoc.ui.uploadphoto

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.mvvm.BaseFragment

import kotlinx.android.synthetic.main.fragment_upload_photo.view.*

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class UploadPhotoFragment : BaseFragment(), DIAware {
    /**
     * Path handed to the result screen; for a URI it is the string form of what copyAndUpload
     * returns, not the URI itself.
     */
    internal var filePath: String? = null
    /**
     * Matched in onActivityResult and passed by UploadStatusObserver to showDialogChooser, so a
     * gallery pick made from the retry dialog comes back here.
     */
    internal val GALLERY_REQUEST_CODE = 300
    private val factory: UploadPhotoVMFactory by instance()
    /**
     * Scoped to this fragment and built by the injected factory, so it outlives view and
     * configuration changes, which the restore check in onCreate relies on.
     */
    internal val viewModel: UploadPhotoVM by viewModels { factory }
    override val di: DI by di()

    companion object {
        const val FILE_PATH = "FILE_PATH"
        const val FILE_URI = "FILE_URI"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate rather than onViewCreated so the upload starts once per fragment
        // instance, not again when only the view is recreated. A fragment recreated over its kept
        // ViewModel (rotation) takes back its path and does not send the photo again.
        if (savedInstanceState != null && viewModel.uploadImageStatus.value != null) {
            filePath = savedInstanceState.getString(FILE_PATH)
            return
        }
        // A plain path gets a preview bitmap and an upload. If both arguments are present, this
        // branch and the URI branch both run, and filePath ends with the URI branch's value.
        arguments?.getString(FILE_PATH)?.let {
            filePath = it
            viewModel.loadBitmapBySimpleSize(it)
            viewModel.uploadImage(it)
        }
        // No preview load is started here; the URI is passed to copyAndUpload only.
        arguments?.getString(FILE_URI)?.let {
            val uri = Uri.parse(it)
            filePath = viewModel.copyAndUpload(uri).toString()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written even when null, so a restore reads back null in that case.
        outState.putString(FILE_PATH, filePath)
    }

    //_________________________________VIEWS___________________________________

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upload_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel is disabled by the UPLOADING state and enabled again by updateViews.
        requireView().btnCancel.setOnClickListener {
            findNavController().navigate(R.id.action_uploadPhotoFragment_to_navigation_home)
        }
    }

    //_________________________________LIVE_DATA___________________________________

    override fun addObservers() {
        addObserver(viewModel.loadedBitmap, Observer {
            // A null bitmap leaves the image view as it was.
            if (it == null) return@Observer
            requireView().ivUploadedImage.setImageBitmap(it)
        })

        addObserver(viewModel.uploadingPercent, Observer {
            // For example, 42 shows "42%"; at 100 the percent view is hidden and the description
            // switches to the scanning text. A later UPLOADING status makes the percent view
            // visible again.
            if (it < 100) {
                requireView().tvUploadPercent.text = "$it%"
            } else {
                requireView().tvUploadPercent.visibility = View.GONE
                requireView().tvUploadDescription.text = getString(R.string.please_wait_scanning)
            }
        })

        addObserver(viewModel.uploadImageStatus, UploadStatusObserver(this))
    }

    //_________________________________RESULT___________________________________

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY_REQUEST_CODE) {
            // A result without data does nothing; a returned URI starts a new upload and replaces
            // filePath.
            data?.data?.let { uri -> filePath = viewModel.copyAndUpload(uri).toString() }
        }
    }

    //_________________________________MISC___________________________________

    internal fun updateViews() {
        // Common end state for SUCCESS, IMAGE_FAILURE and REQUEST_FAILURE: it undoes what
        // UPLOADING hid and disabled. It sets both buttons' colours, so the grey from UPLOADING
        // does not remain.
        requireView().progressBar.visibility = View.GONE
        requireView().tvUploadPercent.visibility = View.GONE

        requireView().btnResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        requireView().btnCancel.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue))

        requireView().btnResult.isEnabled = true
        requireView().btnCancel.isEnabled = true

        requireView().ivUploadedImage.visibility = View.VISIBLE
        requireView().ivUploadStatus.visibility = View.VISIBLE
        requireView().tvUploadResult.visibility = View.VISIBLE
    }
}
