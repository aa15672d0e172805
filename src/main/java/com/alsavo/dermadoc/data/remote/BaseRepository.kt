/*
 * Runs a suspend request that returns a Retrofit Response and folds the outcome into Result. A
 * successful reply becomes Success with its body. Any other status, or any thrown exception,
 * becomes Error with an ErrorData code and a retry flag. Cancellation is rethrown instead of being
 * wrapped.
 */
package com.alsavo.dermadoc.data.remote

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

import retrofit2.Response

open class BaseRepository {

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun <T : Any> executeRequest(request: suspend () -> Response<T>): Result<T> {
        try {
            val response = request()
            return if (response.isSuccessful) Result.Success(response.body()!!)
            else {
                Result.Error(handleHttpError(response.code()))
            }
        } catch (e: CancellationException) {
            // A cancelled caller stops here; cancellation is not a request failure.
            throw e
        } catch (e: Exception) {
            return Result.Error(handleNetworkError(e))
        }
    }

    /**
     * Only 503 counts as repeatable; for example, 404 gives ErrorData(404, false).
     */
    private fun handleHttpError(errorCode: Int): ErrorData = if (errorCode == 503)
        ErrorData(errorCode, true)
    else ErrorData(errorCode, false)

    /**
     * Negative codes mark transport failures: -1 for host, connect or socket errors, -2 for a
     * timeout (repeatable), -3 otherwise.
     */
    private fun handleNetworkError(exception: Exception): ErrorData = when (exception) {
        is UnknownHostException -> ErrorData(-1, false)
        is ConnectException -> ErrorData(-1, false)
        is SocketException -> ErrorData(-1, false)
        is SocketTimeoutException -> ErrorData(-2, true)
        else -> ErrorData(-3, false)
    }
}
