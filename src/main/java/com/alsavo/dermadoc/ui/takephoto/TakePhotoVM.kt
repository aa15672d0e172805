/*
 * Crops a centered square out of a saved camera photo, rotates it 90 degrees and writes it back
 * over the same file as JPEG. When that is done, it posts the file path to croppedCompletePath on
 * the main thread. The crop square comes from getTargetRect and
 * TargetView.TARGET_RECT_SIZE_PERCENT_OF_SCREEN, so it lines up with the hole TargetView draws.
 * Observers receive the path even if cropping failed with OutOfMemoryError.
 */
package com.alsavo.dermadoc.ui.takephoto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alsavo.dermadoc.Config
import com.alsavo.dermadoc.mvvm.BaseViewModel
import com.alsavo.dermadoc.utils.TargetView
import com.alsavo.dermadoc.utils.getTargetRect
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TakePhotoVM : BaseViewModel() {

    private val _croppedCompletePath = MutableLiveData<String>()
    val croppedCompletePath: LiveData<String> = _croppedCompletePath

    fun resizeAndSavePhoto(photoFile: File) {
        scope.launch {
            // The bounds-only decode fills outWidth and outHeight without allocating pixels, so
            // the size is known before the full decode.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(photoFile.toString(), options)

            val imageWidth = options.outWidth
            val imageHeight = options.outHeight

            // Height and width are passed in swapped order, so the rectangle is computed in the
            // rotated frame. For a 4000x3000 image, targetSize is 40*30 = 1200, top is 2000-600 =
            // 1400 and left is 1500-600 = 900. The crop then starts at x=1400, y=900, which is
            // centered in the unrotated bitmap.
            val targetRect = getTargetRect(imageHeight, imageWidth)

            val imgWidthToTargetWidthRatio = max(imageWidth, imageHeight) / 100f
            val targetSize =
                (imgWidthToTargetWidthRatio * TargetView.TARGET_RECT_SIZE_PERCENT_OF_SCREEN).toInt()

            val matrix = Matrix().apply {
                setRotate(90F)
            }

            // The same options object is reused, now for a real decode at full size.
            options.inJustDecodeBounds = false
            try {
                val imageCrop = BitmapFactory.decodeFile(photoFile.toString(), options)
                val image = Bitmap.createBitmap(
                    imageCrop,
                    targetRect.top.toInt(),
                    targetRect.left.toInt(),
                    targetSize,
                    targetSize,
                    matrix,
                    false
                )

                // This overwrites the original photo, so its path stays the same.
                val out = FileOutputStream(photoFile)
                image.compress(Bitmap.CompressFormat.JPEG, Config.PHOTO_COMPRESS_PERCENT, out)
                out.close()

                image.recycle()
            } catch (error: OutOfMemoryError) {
                Log.e("TAG", "resizeAndSavePhoto OutOfMemoryError", error)
            }

            // LiveData.value may only be set on the main thread.
            withContext(Dispatchers.Main) {
                _croppedCompletePath.value = photoFile.toString()
            }
        }
    }
}
