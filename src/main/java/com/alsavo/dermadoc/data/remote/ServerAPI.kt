/*
 * Declares two Retrofit POST endpoints, predict and validate, each sending a caller-built body
 * with an explicit Content-Type header.
 */
package com.alsavo.dermadoc.data.remote

import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.data.models.ValidResult

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ServerAPI {

    /**
     * Returns a Deferred, so callers await it to get the Response that executeRequest consumes.
     */
    @POST("predict")
    fun sendPredict(@Header("Content-Type") contentType: String, @Body body: RequestBody): Deferred<Response<Predict>>

    @POST("validate")
    fun tryValidate(@Header("Content-Type") contentType: String, @Body body: RequestBody): Deferred<Response<ValidResult>>

}
