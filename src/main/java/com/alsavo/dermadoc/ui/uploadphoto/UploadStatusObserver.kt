/*
 * Maps each UploadImageStatus from the fragment's viewModel onto the upload screen's views.
 * UPLOADING locks the buttons, hides any earlier result and shows progress. The three end states
 * set the result text, colour, icon and the action of btnResult, then call fragment.updateViews to
 * reveal the result and unlock the buttons. The observer keeps a reference to the fragment and
 * reads its viewModel, filePath and GALLERY_REQUEST_CODE. Views are reached through requireView,
 * so it must only receive changes while the fragment has a view. A null status changes nothing.
 */
package com.alsavo.dermadoc.ui.uploadphoto

import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoVM.UploadImageStatus
import com.alsavo.dermadoc.utils.showDialogChooser

import kotlinx.android.synthetic.main.fragment_upload_photo.view.*

// Updates the upload screen for each upload status.
internal class UploadStatusObserver(private val fragment: UploadPhotoFragment) :
    Observer<UploadImageStatus> {

    override fun onChanged(status: UploadImageStatus?) {
        if (status != null) {
            when (status) {
                // Also the reset before a retry: it hides clErrorDetails, which IMAGE_FAILURE
                // shows. It makes the description visible again after IMAGE_FAILURE hid it, and it
                // greys both buttons as well as disabling them.
                UploadImageStatus.UPLOADING -> {
                    fragment.requireView().btnResult.isEnabled = false
                    fragment.requireView().btnCancel.isEnabled = false

                    fragment.requireView().ivUploadStatus.visibility = View.GONE
                    fragment.requireView().ivUploadedImage.visibility = View.GONE
                    fragment.requireView().tvUploadResult.visibility = View.GONE
                    fragment.requireView().clErrorDetails.visibility = View.GONE

                    fragment.requireView().progressBar.visibility = View.VISIBLE
                    fragment.requireView().tvUploadPercent.visibility = View.VISIBLE
                    fragment.requireView().tvUploadDescription.visibility = View.VISIBLE
                    fragment.requireView().tvUploadDescription.text =
                        fragment.getString(R.string.please_wait_uploading)

                    fragment.requireView().tvUploadDescription.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.text_grey
                        )
                    )
                    fragment.requireView().btnResult.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.periwinkle_gray
                        )
                    )
                    fragment.requireView().btnCancel.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.periwinkle_gray
                        )
                    )
                }
                // Does not change clErrorDetails or the description's visibility; both stay as
                // UPLOADING left them.
                UploadImageStatus.SUCCESS -> {
                    fragment.requireView().tvUploadResult.text =
                        fragment.getString(R.string.photo_suitable)

                    fragment.requireView().ivUploadStatus.setImageResource(R.drawable.ic_check)
                    fragment.requireView().tvUploadDescription.text =
                        fragment.getString(R.string.analyzed_success)

                    fragment.requireView().tvUploadDescription.setTextColor(
                        ContextCompat.getColor(fragment.requireContext(), R.color.black)
                    )

                    fragment.requireView().tvUploadResult.setTextColor(
                        ContextCompat.getColor(fragment.requireContext(), R.color.green)
                    )

                    fragment.requireView().btnResult.text = fragment.getString(R.string.view_result)
                    // The lambda reads predictData and filePath when the button is tapped, not
                    // when the listener is set. It therefore sends the latest values under the
                    // keys "BUNDLE_DATA" and FILE_PATH.
                    fragment.requireView().btnResult.setOnClickListener {
                        fragment.findNavController().navigate(
                            R.id.action_uploadPhotoFragment_to_predictResultFragment,
                            bundleOf(
                                "BUNDLE_DATA" to fragment.viewModel.predictData,
                                UploadPhotoFragment.FILE_PATH to fragment.filePath
                            )
                        )
                    }

                    // Runs after the texts and icon are set. It restores visibility, enabled state
                    // and button colours in one place.
                    fragment.updateViews()
                }
                // The photo was received but judged unsuitable, so the description gives way to
                // clErrorDetails.
                UploadImageStatus.IMAGE_FAILURE -> {
                    fragment.requireView().tvUploadResult.text =
                        fragment.getString(R.string.photo_not_suitable)
                    fragment.requireView().tvUploadResult.setTextColor(
                        ContextCompat.getColor(fragment.requireContext(), R.color.red)
                    )

                    fragment.requireView().ivUploadStatus.setImageResource(R.drawable.ic_close)
                    fragment.requireView().btnResult.text = fragment.getString(R.string.try_again)
                    // Retry opens the chooser with the fragment's request code. A gallery choice
                    // then comes back through onActivityResult, and the other choice targets the
                    // take-photo destination.
                    fragment.requireView().btnResult.setOnClickListener {
                        showDialogChooser(
                            fragment,
                            fragment.GALLERY_REQUEST_CODE,
                            R.id.action_uploadPhotoFragment_to_fragmentTakePhoto,
                            false
                        )
                    }

                    fragment.requireView().tvUploadDescription.visibility = View.GONE
                    fragment.requireView().clErrorDetails.visibility = View.VISIBLE

                    fragment.updateViews()
                }
                // Unlike IMAGE_FAILURE, the description stays visible with the failure text and
                // clErrorDetails is left as it was. It is hidden after an UPLOADING status.
                UploadImageStatus.REQUEST_FAILURE -> {
                    fragment.requireView().tvUploadResult.text = fragment.getString(R.string.send_data_failure)
                    fragment.requireView().tvUploadDescription.setTextColor(
                        ContextCompat.getColor(fragment.requireContext(), R.color.black)
                    )
                    fragment.requireView().tvUploadDescription.text =
                        fragment.getString(R.string.send_data_failure_desc)
                    fragment.requireView().tvUploadDescription.visibility = View.VISIBLE

                    fragment.requireView().tvUploadResult.setTextColor(
                        ContextCompat.getColor(fragment.requireContext(), R.color.red)
                    )
                    fragment.requireView().ivUploadStatus.setImageResource(R.drawable.ic_close)
                    fragment.requireView().btnResult.text = fragment.getString(R.string.try_again)
                    // Same retry action as IMAGE_FAILURE.
                    fragment.requireView().btnResult.setOnClickListener {
                        showDialogChooser(
                            fragment,
                            fragment.GALLERY_REQUEST_CODE,
                            R.id.action_uploadPhotoFragment_to_fragmentTakePhoto,
                            false
                        )
                    }
                    fragment.updateViews()
                }
            }
        }
    }

}
