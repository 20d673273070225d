/*
 * Lazily builds one Retrofit instance on the configured host, with Gson conversion and 60-second
 * connect, read and write timeouts, and exposes the API interface through it. Every service object
 * reaches the network through api.
 */
package com.velreria.smartcar.services

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ClientService {
    private var retrofit: Retrofit? = null

    private fun getClient(): Retrofit? {
        if (retrofit == null) {
            val logging = HttpLoggingInterceptor()
            // Level NONE keeps the interceptor installed but logs nothing; raising the level turns
            // on request logging.
            logging.level = HttpLoggingInterceptor.Level.NONE
            val client = OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()

            retrofit = Retrofit.Builder()
                    .baseUrl(ServiceConfig.HOST_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
        }

        return retrofit
    }

    val api: ClientAPI
        get() = getClient()!!.create(ClientAPI::class.java)
}
