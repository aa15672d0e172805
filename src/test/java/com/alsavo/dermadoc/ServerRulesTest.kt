/*
 * Tests ServerRepositoryManager and UploadPhotoVM with ScriptedApi answering with ready-made
 * Retrofit responses. errorOf reads executeRequest's error codes, and the call count shows the
 * retry rule. The validation threshold, progress values and scan spending come from an
 * UploadPhotoVM run to the end of its upload. Validation and prediction are answered by separate
 * lambdas, so one can succeed while the other fails.
 */
package com.alsavo.dermadoc

import com.alsavo.dermadoc.data.Subscribe
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.data.models.ValidResult
import com.alsavo.dermadoc.data.remote.BaseRepository
import com.alsavo.dermadoc.data.remote.Result
import com.alsavo.dermadoc.data.remote.ServerAPI
import com.alsavo.dermadoc.data.remote.ServerRepositoryManager
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoVM
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoVM.UploadImageStatus
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.RequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

/** The server client's rules, against a scripted ServerAPI in place of the network. */
class ServerRulesTest : AppTest() {

    /**
     * valid and predict are called anew on each request; the default prediction is an empty
     * Predict parsed from "{}".
     */
    private class ScriptedApi(
        val valid: () -> Response<ValidResult>,
        val predict: () -> Response<Predict> = { Response.success(Gson().fromJson("{}", Predict::class.java)) }
    ) : ServerAPI {
        var validateCalls = 0

        // Each call is counted. The request body is written into a throwaway okio Buffer so its
        // bytes are produced as sending would produce them, and a body that can't be read fails
        // the call.
        override fun tryValidate(contentType: String, body: RequestBody): Deferred<Response<ValidResult>> {
            validateCalls++
            body.writeTo(Buffer())
            return CompletableDeferred(valid())
        }

        override fun sendPredict(contentType: String, body: RequestBody): Deferred<Response<Predict>> {
            body.writeTo(Buffer())
            return CompletableDeferred(predict())
        }
    }

    private fun error(code: Int) = Response.error<ValidResult>(code, "".toResponseBody())

    /**
     * Runs executeRequest on an anonymous BaseRepository; the cast makes any Result that is not an
     * Error fail the test.
     */
    private fun errorOf(block: suspend () -> Response<ValidResult>) =
        (runBlocking { object : BaseRepository() {}.executeRequest(block) } as Result.Error).errorData

    @Test
    fun networkAndHttpFailuresMapToErrorCodes() {
        assertEquals(-1, errorOf { throw UnknownHostException() }.errorCode)
        errorOf { throw SocketTimeoutException() }.let { assertEquals(-2, it.errorCode); assertTrue(it.canReqRepeat) }
        assertEquals(-3, errorOf { throw IOException() }.errorCode)
        // A successful response with a null body gets the same -3 as an IOException.
        assertEquals(-3, errorOf { Response.success<ValidResult>(null) }.errorCode)
        // 503 may be repeated and 404 may not; both keep their HTTP code.
        errorOf { error(503) }.let { assertEquals(503, it.errorCode); assertTrue(it.canReqRepeat) }
        errorOf { error(404) }.let { assertEquals(404, it.errorCode); assertTrue(!it.canReqRepeat) }
    }

    @Test
    fun repeatableFailuresAreTriedTwiceThenGiveMinus99() {
        val photo = molePhoto(File(app.cacheDir, "p.jpg"))
        val busy = ScriptedApi({ error(503) })
        // With the repeatable 503, the request is sent twice and then fails with -99 rather than
        // 503.
        val result = runBlocking { ServerRepositoryManager(busy).tryValidate(photo) } as Result.Error
        assertEquals(-99, result.errorData.errorCode)
        assertEquals(2, busy.validateCalls)

        val missing = ScriptedApi({ error(404) })
        val final = runBlocking { ServerRepositoryManager(missing).tryValidate(photo) } as Result.Error
        assertEquals(404, final.errorData.errorCode)
        assertEquals(1, missing.validateCalls)

        // A photo that can't be read fails the request instead of sending an empty part.
        val accepting = ScriptedApi({ Response.success(ValidResult(true, 1, 0.9f)) })
        val unread = runBlocking { ServerRepositoryManager(accepting).tryValidate(File(app.cacheDir, "gone.jpg")) }
        assertEquals(-3, (unread as Result.Error).errorData.errorCode)
    }

    private fun upload(api: ScriptedApi): UploadPhotoVM {
        val viewModel = UploadPhotoVM(app, ServerRepositoryManager(api), preferences)
        viewModel.uploadImage(molePhoto(File(app.cacheDir, "u.jpg")).path)
        // Waits until a status other than UPLOADING has been posted.
        waitUntil { viewModel.uploadImageStatus.value.let { it != null && it != UploadImageStatus.UPLOADING } }
        return viewModel
    }

    private fun validatedAt(prob: Float, good: Boolean = true) =
        upload(ScriptedApi({ Response.success(ValidResult(good, 1, prob)) })).uploadImageStatus.value

    @Test
    fun validationNeedsAGoodImageWithProbabilityOfAtLeast07() {
        // 0.69 fails and 0.7 passes. Even 0.95 does not help an image the server marks as not
        // good.
        assertEquals(UploadImageStatus.IMAGE_FAILURE, validatedAt(0.69f))
        assertEquals(UploadImageStatus.SUCCESS, validatedAt(0.7f))
        assertEquals(UploadImageStatus.IMAGE_FAILURE, validatedAt(0.95f, good = false))
    }

    @Test
    fun progressGoesToHalfOnValidationAndToFullOnPrediction() {
        val seen = mutableListOf<Int>()
        val viewModel = UploadPhotoVM(app, ServerRepositoryManager(ScriptedApi({ Response.success(ValidResult(true, 1, 1f)) })), preferences)
        // observeForever records every posted value, so intermediate ones such as 50 are seen, not
        // only the last.
        viewModel.uploadingPercent.observeForever { seen += it }
        viewModel.uploadImage(molePhoto(File(app.cacheDir, "q.jpg")).path)
        waitUntil { viewModel.uploadImageStatus.value == UploadImageStatus.SUCCESS && 100 in seen }
        assertTrue(50 in seen)
        assertTrue(seen.all { it in 0..100 })
    }

    @Test
    fun successSpendsSubscriptionScansFirstThenSingleScans() {
        val good = { ScriptedApi({ Response.success(ValidResult(true, 1, 1f)) }) }
        // A subscription started now pays for the scan: its count goes from 2 to 1, and the
        // single-scan count stays 0.
        preferences.saveSubscribe(Subscribe(System.currentTimeMillis(), Subscribe.P1M, 2))
        upload(good())
        assertEquals(1, preferences.loadSubscribe().availableScansCount)
        assertEquals(0, preferences.loadAvailableScans())

        // Started at time 0, the one-month plan is long past. Its 2 scans are kept, and the
        // single-scan count goes from 0 to -1.
        preferences.saveSubscribe(Subscribe(0, Subscribe.P1M, 2))
        upload(good())
        assertEquals(2, preferences.loadSubscribe().availableScansCount)
        assertEquals(-1, preferences.loadAvailableScans())

        // Validation passes but prediction answers 500; the count stays -1, so a failed prediction
        // spends nothing.
        upload(ScriptedApi({ Response.success(ValidResult(true, 1, 1f)) }, { Response.error(500, "".toResponseBody()) }))
        assertEquals(-1, preferences.loadAvailableScans())
    }
}
