package com.velreria.smartcar

import com.velreria.smartcar.activities.RegisterActivity
import com.velreria.smartcar.host.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenceGateTest {
    @Test
    fun freshInstallOpensRegisterActivity() {
        Phone.boot()
        val main = Phone.launch()
        assertEquals(RegisterActivity::class.java.name, shadowOf(Phone.app).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }
}
