/*
 * Starts asynchronous searches through the shared Retrofit API: songs by name on two music
 * services, and a place from address text. Each call only enqueues the request, and the caller's
 * callback receives the raw response body.
 */
package com.velreria.smartcar.services

import okhttp3.ResponseBody
import retrofit2.Callback

object ActionService {
    fun zingSearchSongByName(name: String, callback: Callback<ResponseBody>) {
        ClientService.api.zingSearchSongByName("song", 1, name).enqueue(callback)
    }

    fun nhaccuatuiSearchSongByName(name: String, callback: Callback<ResponseBody>) {
        ClientService.api.nhaccuatuiSearchSongByName(name).enqueue(callback)
    }

    fun searchLocationByAddress(address: String, apiKey: String, callback: Callback<ResponseBody>) {
        ClientService.api.searchLocationByAddress(address, apiKey).enqueue(callback)
    }
}
