package com.alsavo.dermadoc.utils

import android.content.DialogInterface
import android.content.Intent
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Lets the user either open the camera screen or pick an image from the gallery.
fun showDialogChooser(fragment: Fragment, requestCode: Int, cameraAction: Int, showBottomBar: Boolean) {
    // List order matters: index 0 opens the camera screen and any other index opens the gallery,
    // so reordering these strings swaps the actions.
    ArrayAdapter(
        fragment.requireContext(),
        R.layout.item_dialog,
        arrayListOf(fragment.getString(R.string.take_a_photo), fragment.getString(R.string.choose_photo))
    ).let { adapter ->
        MaterialAlertDialogBuilder(fragment.requireContext(), R.style.DefaultDialogTheme)
            .setAdapter(adapter) { di, i ->
                if (i == 0) fragment.findNavController()
                    .navigate(cameraAction, bundleOf("SHOW_BOTTOM_BAR" to showBottomBar))
                else showGallery(fragment, requestCode)
                di!!.dismiss()
            }
            .apply {
                // A null listener still closes the dialog, so this button only cancels.
                setPositiveButton(R.string.cancel, null)
            }
            .show()
    }
}

private fun showGallery(fragment: Fragment, requestCode: Int) {
    val i = Intent(Intent.ACTION_GET_CONTENT)
    i.type = "image/*"
    // The picked image is returned to this fragment's onActivityResult under requestCode, so
    // callers must handle that code there.
    fragment.startActivityForResult(
        Intent.createChooser(i, fragment.getString(R.string.choose_app)),
        requestCode
    )
}

// The receiver is a timestamp in seconds.
fun Long.toStringDate(): String = Instant.ofEpochMilli(this * 1000).atZone(ZoneId.systemDefault())
    .toLocalDate().format(DateTimeFormatter.ofPattern(" dd MMMM, yyyy"))
