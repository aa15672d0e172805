/*
 * Holds shared helpers: cache file paths, sampled bitmap decoding, copying content URIs to files,
 * HTML formatting of result text, hiding the keyboard, and a camera-or-gallery chooser. loadBitmap
 * depends on calculateInSampleSize, and predictResultFormatText ends with
 * fixHTMLParseBeforeNougat.
 */
package com.alsavo.dermadoc.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object Utils {
    private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"

    /**
     * The name is the current time to the millisecond with a .jpg suffix. Locale.US keeps the
     * digits ASCII. Two calls in the same millisecond yield the same name.
     */
    fun createCacheFile(context: Context, dirName: String = ""): File {
        return createCacheFile(
            context,
            SimpleDateFormat(
                FILENAME_FORMAT, Locale.US
            ).format(System.currentTimeMillis()) + ".jpg",
            dirName
        )
    }

    fun createCacheFile(context: Context, fileName: String, dirName: String = ""): File {
        // mkdirs creates the directory if missing. Only the path of the file is returned; the file
        // itself is not created.
        val mediaDir = File(context.cacheDir, dirName).apply { mkdirs() }

        return File(mediaDir, fileName)
    }

    /**
     * The result is a power of two. For 4000x3000 with a 400x400 request, the halves are
     * 2000x1500. The loop goes 1→2→4 and stops when 1500/8 = 187 falls below 400, so it returns 4
     * and the decode is 1000x750.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Failures, including a null stream, are only printed and not thrown, so callers must check the
     * result themselves.
     */
    fun copyUriFile(context: Context, imageUri: Uri, destFile: File) {
        var inputStream: InputStream? = null
        var out: OutputStream? = null
        try {
            // !! turns a null stream into an exception, which the catch below prints.
            inputStream = context.contentResolver.openInputStream(imageUri)!!
            out = FileOutputStream(destFile)
            copyStream(inputStream, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            out?.close()
            inputStream?.close()
        }
    }

    private fun copyStream(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024)
        var bytesRead: Int
        // Each read fills up to 1024 bytes. Only bytesRead bytes are written, since the last chunk
        // can be partial. read returns -1 at end of stream.
        while (input.read(buffer).also { bytesRead = it } != -1) {
            output.write(buffer, 0, bytesRead)
        }
    }

    fun fixHTMLParseBeforeNougat(htmlText: String): String {
        // HTML tag <li> does not work well on android versions < than Android N
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // List items become line breaks with a bullet character, and horizontal rules become
            // plain line breaks.
            htmlText
                .replace("<li>", "<br>• ")
                .replace("</li>", "")
                .replace("<hr>", "<br>")
        } else {
            htmlText
        }
    }

    fun hideKeyboard(context: Context, view: View, flag: Int = -1) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // -1 is the default meaning no flag, and it maps to 0.
        imm.hideSoftInputFromWindow(view.windowToken, if (flag == -1) 0 else flag)
    }

    fun loadBitmap(imagePath: String): Bitmap {

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 400, 400)
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(imagePath, options)
    }

    fun predictResultFormatText(text: String?): String? {
        // A null input gives null. Newlines become br tags first, then each label is wrapped in
        // bold tags. The ignoreCase replacements write the label with the casing shown here. The
        // Diagnosis rule is case-sensitive, so the lowercase diagnosis inside the already bolded
        // Probable and Precise labels is not wrapped a second time.
        return text
            ?.replace("\n", "<br>")
            ?.replace("Risk assessment:", "<b>Risk assessment:</b>", true)
            ?.replace("Probable diagnosis:", "<b>Probable diagnosis:</b>", true)
            ?.replace("Precise diagnosis:", "<b>Precise diagnosis:</b>", true)
            ?.replace("Diagnosis:", "<b>Diagnosis:</b>", false)
            ?.replace("Treatment:", "<b>Treatment:</b>", true)
            ?.replace("Advice:", "<b>Advice:</b>", true)
            ?.replace("/thanks - make a donation", "<i>thanks - make a donation</i>", true)
            ?.let { fixHTMLParseBeforeNougat(it) }
    }
}

// Lets the user either open the camera screen or pick an image from the gallery.
fun showDialogChooser(fragment: Fragment, requestCode: Int, cameraAction: Int, showBottomBar: Boolean) {
    // Item order matters: index 0 is the camera entry and any other index opens the gallery.
    ArrayAdapter(
        fragment.requireContext(),
        R.layout.item_dialog,
        arrayListOf(fragment.getString(R.string.take_a_photo), fragment.getString(R.string.choose_photo))
    ).let { adapter ->
        MaterialAlertDialogBuilder(fragment.requireContext(), R.style.DefaultDialogTheme)
            .setAdapter(adapter) { dialog, which ->
                if (which == 0) fragment.findNavController()
                    .navigate(cameraAction, bundleOf("SHOW_BOTTOM_BAR" to showBottomBar))
                else showGallery(fragment, requestCode)
                dialog.dismiss()
            }
            .apply {
                // The positive button is labelled cancel and has no listener, so it only closes
                // the dialog.
                setPositiveButton(R.string.cancel, null)
            }
            .show()
    }
}

private fun showGallery(fragment: Fragment, requestCode: Int) {
    val i = Intent(Intent.ACTION_GET_CONTENT)
    i.type = "image/*"
    fragment.startActivityForResult(
        Intent.createChooser(i, fragment.getString(R.string.choose_app)),
        requestCode
    )
}

// The receiver is a timestamp in seconds.
fun Long.toStringDate(): String = Instant.ofEpochMilli(this * 1000).atZone(ZoneId.systemDefault())
    .toLocalDate().format(DateTimeFormatter.ofPattern(" dd MMMM, yyyy"))
