/*
 * Holds the state for picking, previewing and uploading a skin photo. The picked image is copied
 * into a cache file, a small preview is decoded from it, and the file is uploaded twice: first for
 * validation, then for prediction. Both uploads write into one 0–100 progress value, with
 * validation filling the first half and prediction the second. Work runs in the coroutine `scope`,
 * and every LiveData write switches to the Main dispatcher. A successful prediction uses up one
 * scan.
 */
package com.alsavo.dermadoc.ui.uploadphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.data.remote.Result
import com.alsavo.dermadoc.data.remote.ServerRepositoryManager
import com.alsavo.dermadoc.data.remote.UploadProgressListener
import com.alsavo.dermadoc.mvvm.BaseViewModel
import com.alsavo.dermadoc.utils.Utils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadPhotoVM(
    val context: Context,
    private val serverRepository: ServerRepositoryManager,
    private val preferenceManager: PreferenceManager
) :
    BaseViewModel() {

    private val _uploadImageStatus = MutableLiveData<UploadImageStatus>()
    val uploadImageStatus: LiveData<UploadImageStatus> = _uploadImageStatus

    private val _loadedBitmap = MutableLiveData<Bitmap>()
    val loadedBitmap: LiveData<Bitmap> = _loadedBitmap

    /**
     * Starts at 0 and is reset to 0 at the start of each copy and each upload.
     */
    private val _uploadingPercent = MutableLiveData(0)
    val uploadingPercent: LiveData<Int> = _uploadingPercent


    /**
     * Stays null until a prediction upload succeeds.
     */
    var predictData: Predict? = null

    /**
     * Decodes twice. The first pass only reads the image dimensions. Then
     * `Utils.calculateInSampleSize` picks a sample size for a 200x200 target, and the second pass
     * decodes the smaller bitmap.
     */
    fun loadBitmapBySimpleSize(filePath: String) {
        scope.launch {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)

            // Calculate inSampleSize
            options.inSampleSize = Utils.calculateInSampleSize(options, 200, 200)
            options.inJustDecodeBounds = false

            val bitmap = BitmapFactory.decodeFile(filePath, options)
            withContext(Dispatchers.Main) {
                _loadedBitmap.value = bitmap
            }
        }
    }

    /**
     * Returns the cache file at once, before the coroutine has copied anything into it. After the
     * copy, the preview and the upload each launch their own coroutine, so they run side by side.
     */
    fun copyAndUpload(uri: Uri): File {
        val file = Utils.createCacheFile(context, "images")
        scope.launch {
            withContext(Dispatchers.Main) {
                _uploadingPercent.value = 0
            }
            Utils.copyUriFile(context, uri, file)
            loadBitmapBySimpleSize(file.toString())
            uploadImage(file.toString())
        }
        return file
    }

    fun uploadImage(filePath: String) {
        scope.launch {
            withContext(Dispatchers.Main) {
                _uploadingPercent.value = 0
                _uploadImageStatus.value = UploadImageStatus.UPLOADING
            }
            // `isNotValidImage` has already posted the failure status, so the prediction upload is
            // skipped.
            if (isNotValidImage(filePath)) return@launch
            sendPredict(filePath)
        }
    }

    private suspend fun isNotValidImage(filePath: String): Boolean {

        // Validation upload fills the first half of the progress
        val listener = object : UploadProgressListener {
            override fun onUpdate(uploaded: Long, fileLength: Long) {
                scope.launch {
                    // Maps validation progress onto 0–50. For example, 500 of 1000 bytes gives 500
                    // / 10 / 2 = 25.
                    val percent = (uploaded / (fileLength / 100.0f) / 2.0f).toInt()
                    withContext(Dispatchers.Main) {
                        _uploadingPercent.value = percent
                    }
                }
            }
        }

        val resultValidation = serverRepository.tryValidate(File(filePath), listener)

        // A result that is neither Success nor Error counts as valid.
        when (resultValidation) {
            is Result.Success -> {
                // The image is accepted only when the server marks it good with a probability of
                // 0.7 or more. Anything else posts IMAGE_FAILURE.
                return if (resultValidation.data.isgood && !(resultValidation.data.prob < 0.7f)) {
                    false
                } else {
                    withContext(Dispatchers.Main) {
                        _uploadImageStatus.value = UploadImageStatus.IMAGE_FAILURE
                    }
                    true
                }
            }
            is Result.Error -> {
                withContext(Dispatchers.Main) {
                    _uploadImageStatus.value = UploadImageStatus.REQUEST_FAILURE
                }
                return true
            }
            else -> return false
        }
    }

    private suspend fun sendPredict(filePath: String) {
        // Prediction upload fills the second half of the progress
        val listener = object : UploadProgressListener {
            override fun onUpdate(uploaded: Long, fileLength: Long) {
                scope.launch {
                    // Adding 50 puts prediction progress at 50–100. For example, halfway through
                    // gives 25 + 50 = 75.
                    val percent = (uploaded / (fileLength / 100.0f) / 2.0f).toInt() + 50
                    withContext(Dispatchers.Main) {
                        _uploadingPercent.value = percent
                    }
                }
            }
        }

        val resultPredict = serverRepository.sendPredict(File(filePath), listener)


        when (resultPredict) {
            is Result.Success -> {
                // The scan is charged to the subscription while it is unexpired and still has
                // scans left. Otherwise it comes off the general available count.
                val sub = preferenceManager.loadSubscribe()
                if (sub.isNotExpired() && sub.availableScansCount > 0)
                    preferenceManager.decreaseSubscribeScans()
                else preferenceManager.decreaseAvailableScans()

                withContext(Dispatchers.Main) {
                    _uploadImageStatus.value = UploadImageStatus.SUCCESS
                }
                predictData = resultPredict.data
            }
            is Result.Error -> {
                withContext(Dispatchers.Main) {
                    _uploadImageStatus.value = UploadImageStatus.REQUEST_FAILURE
                }
            }
        }
    }

    /**
     * UPLOADING is posted at the start of each upload. The other three values are the end states.
     */
    enum class UploadImageStatus {
        UPLOADING,
        SUCCESS,
        IMAGE_FAILURE,
        REQUEST_FAILURE,
    }
}
