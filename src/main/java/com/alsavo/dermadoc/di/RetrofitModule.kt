package com.alsavo.dermadoc.di

import com.alsavo.dermadoc.Config
import com.alsavo.dermadoc.data.remote.ServerAPI
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitModule {

    /**
     * The system property dermadoc.server.url points the app at another diagnosis server, such as
     * the stand-in on this machine.
     */
    fun createServerApi(): ServerAPI = Retrofit.Builder()
        .baseUrl(System.getProperty("dermadoc.server.url") ?: Config.SERVER_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(ServerAPI::class.java)
}
