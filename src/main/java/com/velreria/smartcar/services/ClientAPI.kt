/*
 * Declares the Retrofit endpoints the app calls. The two device calls POST JSON bodies to relative
 * paths resolved against the configured host and get back a parsed status. The three search calls
 * use absolute URLs, which Retrofit uses in place of the base URL, and return untouched bodies for
 * the caller to parse.
 */
package com.velreria.smartcar.services

import com.velreria.smartcar.services.response.BaseResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ClientAPI {
    @Headers("Content-Type: application/json")
    @POST("registerDevice")
    fun registerDevice(@Body params: RequestBody): Call<BaseResponse>

    @Headers("Content-Type: application/json")
    @POST("checkStatusDevice")
    fun checkDeviceStatus(@Body params: RequestBody): Call<BaseResponse>

    @Headers("Content-Type: application/json")
    @GET("http://ac.mp3.zing.vn/complete")
    fun zingSearchSongByName(@Query("type") type: String,
                                @Query("num") num: Int,
                                @Query("query") query: String): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @GET("https://www.nhaccuatui.com/tim-kiem")
    fun nhaccuatuiSearchSongByName(@Query("q") query: String): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @GET("https://maps.googleapis.com/maps/api/place/findplacefromtext/json?inputtype=textquery&fields=geometry")
    fun searchLocationByAddress(@Query("input") name: String,
                                @Query("key") key: String): Call<ResponseBody>
}
