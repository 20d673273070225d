/*
 * Sends device licence calls to the host. registerDevice posts the device ID, name and code, and
 * checkDeviceStatus posts the ID alone. Each method builds a JSON object, wraps it as an
 * application/json body and enqueues it, so the callback later receives a Gson-parsed BaseResponse
 * or a failure.
 */
package com.velreria.smartcar.services

import com.velreria.smartcar.services.response.BaseResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Callback

object DeviceService {
    fun registerDevice(deviceID: String, deviceName: String, license: String, callback: Callback<BaseResponse>) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("device_id", deviceID)
            jsonObject.put("device_name", deviceName)
            jsonObject.put("code", license)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        val api = ClientService.api
        api.registerDevice(body).enqueue(callback)
    }

    fun checkDeviceStatus(deviceID: String, callback: Callback<BaseResponse>) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("device_id", deviceID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        val api = ClientService.api
        api.checkDeviceStatus(body).enqueue(callback)
    }
}
