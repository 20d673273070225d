package com.velreria.smartcar.services

import okhttp3.ResponseBody
import retrofit2.Callback

object ActionService {
    fun zingSearchSongByName(name: String, callback: Callback<ResponseBody>) {
        val api = ClientService.api
        api.zingSearchSongByName("song", 1, name).let {
            it.enqueue(callback)
        }
    }

    fun nhaccuatuiSearchSongByName(name: String, callback: Callback<ResponseBody>) {
        val api = ClientService.api
        api.nhaccuatuiSearchSongByName(name).let {
            it.enqueue(callback)
        }
    }

    fun searchLocationByAddress(address: String, apiKey: String, callback: Callback<ResponseBody>) {
        val api = ClientService.api
        api.searchLocationByAddress(address, apiKey).let {
            it.enqueue(callback)
        }
    }
}
