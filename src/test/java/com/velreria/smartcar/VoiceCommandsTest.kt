package com.velreria.smartcar

import android.content.Intent
import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.host.Phone
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceCommandsTest {
    @Before
    fun setUp() {
        Phone.boot()
        Phone.grantPermissions()
        AppPreferences.setTrialApp(true)
    }

    private fun started(): Intent? = shadowOf(Phone.app).nextStartedActivity

    @Test
    fun smallTalkIsAnsweredAloud() {
        val main = Phone.launch()
        Phone.hear(main, "xin chào")
        assertEquals(listOf("xin chào, tôi có thể giúp gì cho bạn"), Phone.spoken())
    }

    @Test
    fun callByContactName() {
        Phone.contacts("Nam" to "0901234567", "Đức" to "0912345678")
        val main = Phone.launch()
        Phone.hear(main, "gọi cho nam")
        val call = started()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0901234567", call.dataString)
    }

    @Test
    fun whereAmI() {
        Phone.fix(21.0285, 105.8542, "Hồ Gươm, Hà Nội")
        val main = Phone.launch()
        Phone.hear(main, "tôi đang ở đâu")
        assertEquals(listOf("Bạn đang ở Hồ Gươm, Hà Nội"), Phone.spoken())
    }
}
