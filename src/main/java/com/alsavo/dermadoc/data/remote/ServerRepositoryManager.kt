/*
 * Uploads an image as a multipart form to a prediction endpoint and a validation endpoint,
 * returning a Result for each. Both methods build the body once, send it through executeRequest
 * and retry while the error's canReqRepeat flag is set, pausing via retryDelay. MAX_RETRY_COUNT
 * allows two attempts, and the listener goes to UploadRequestBody, so it fires again on each
 * attempt.
 */
package com.alsavo.dermadoc.data.remote

import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.data.models.ValidResult
import java.io.File
import kotlinx.coroutines.delay
import okhttp3.MultipartBody

class ServerRepositoryManager(
    private val api: ServerAPI,
) : BaseRepository() {
    suspend fun sendPredict(
        imageFile: File,
        onProgressListener: UploadProgressListener? = null
    ): Result<Predict> {
        val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        val imagePart = UploadRequestBody(
            imageFile = imageFile,
            onProgressListener = onProgressListener,
        )
        requestBodyBuilder.addFormDataPart("img", imageFile.name, imagePart)
        requestBodyBuilder.addFormDataPart("lang", "en")

        // This one body is sent on every attempt; UploadRequestBody reopens the file on each
        // write, so a retry uploads the whole image again and progress restarts from zero.
        val requestBody = requestBodyBuilder.build()

        // Retries with a delay while the error allows repeating the request
        var repeatLimit = MAX_RETRY_COUNT
        while (repeatLimit > 0) {
            val result = executeRequest {
                // The content type is built from this body's own boundary so it matches the
                // separator written between the parts.
                api.sendPredict(
                    contentType = "multipart/form-data; boundary=${requestBody.boundary}",
                    body = requestBody,
                ).await()
            }
            when (result) {
                is Result.Success -> return result
                is Result.Error -> {
                    if (repeatLimit <= 0 || !result.errorData.canReqRepeat) return result
                    // The current count is passed before decrementing; the last attempt ends
                    // without a wait.
                    if (repeatLimit > 1) retryDelay(repeatLimit)
                    repeatLimit--
                }
            }
        }

        // Reached only after every attempt failed with a repeatable error; the caller then gets a
        // fixed ErrorData(-99, false).
        return Result.Error(ErrorData(-99, false))
    }

    suspend fun tryValidate(
        imageFile: File,
        onProgressListener: UploadProgressListener? = null
    ): Result<ValidResult> {
        val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        val imagePart = UploadRequestBody(
            imageFile = imageFile,
            onProgressListener = onProgressListener,
        )
        // Unlike sendPredict, no lang part is added; the form holds only the image.
        requestBodyBuilder.addFormDataPart("img", imageFile.name, imagePart)

        val requestBody = requestBodyBuilder.build()

        // Retries with a delay while the error allows repeating the request
        var repeatLimit = MAX_RETRY_COUNT
        while (repeatLimit > 0) {
            val result = executeRequest {
                api.tryValidate(
                    contentType = "multipart/form-data; boundary=${requestBody.boundary}",
                    body = requestBody,
                ).await()
            }
            when (result) {
                is Result.Success -> return result
                is Result.Error -> {
                    if (repeatLimit <= 0 || !result.errorData.canReqRepeat) return result
                    if (repeatLimit > 1) retryDelay(repeatLimit)
                    repeatLimit--
                }
            }
        }

        return Result.Error(ErrorData(-99, false))
    }

    private suspend fun retryDelay(tryCount: Int) {
        // The wait shrinks as tryCount grows: tryCount 2 gives 5000 - 4000 = 1000 ms, the only
        // wait at the current limit; counts of 3 or more give zero or negative values, which delay
        // treats as no wait.
        val retryDelay = MAX_DELAY_MS - tryCount * 2 * 1000
        delay(retryDelay.toLong())
    }

    companion object {
        const val MAX_DELAY_MS = 5 * 1000
        const val MAX_RETRY_COUNT = 2
    }
}
