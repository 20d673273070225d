/*
 * Sends a register call and a status call through DeviceService to a local LicenceServer. It
 * collects each response body from the shared callback and checks that both came back and that
 * neither reports success.
 */
package com.velreria.smartcar

import com.velreria.smartcar.host.Phone
import com.velreria.smartcar.services.DeviceService
import com.velreria.smartcar.services.response.BaseResponse
import licenceserver.LicenceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The licence server calls, against its stand-in, which refuses every device. */
@RunWith(RobolectricTestRunner::class)
class DeviceServiceTest {
    @Test
    fun registerAndStatusAreRefused() {
        val server = LicenceServer.start()
        val answers = mutableListOf<BaseResponse?>()
        val callback = object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                answers.add(response.body())
            }

            // A transport failure throws inside the settle loop, so the test fails there instead
            // of waiting forever for a second answer.
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) = throw AssertionError(t)
        }
        try {
            DeviceService.registerDevice("device-1", "Head unit", "KEY-1", callback)
            DeviceService.checkDeviceStatus("device-1", callback)
            // Retrofit delivers the callbacks on the main looper, so settling it is what lets them
            // land. There is no timeout, so the loop runs until two answers arrive.
            while (answers.size < 2) Phone.settle(100)
        } finally {
            server.stop(0)
        }
        assertEquals(2, answers.size)
        assertFalse(answers.any { it!!.isSuccess() })
    }
}
