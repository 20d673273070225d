package com.velreria.smartcar

import android.content.Intent
import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.host.Phone
import com.velreria.smartcar.host.PhoneGeocoder
import com.velreria.smartcar.manager.contact.ContactManager
import com.velreria.smartcar.manager.voice.VoiceCommandManager
import com.velreria.smartcar.manager.voice.actions.ActionCall
import com.velreria.smartcar.manager.voice.actions.ActionCallBluetooth
import com.velreria.smartcar.manager.voice.actions.ActionGoogleMap
import com.velreria.smartcar.manager.voice.actions.ActionSpotify
import com.velreria.smartcar.manager.voice.actions.ActionYoutube
import com.velreria.smartcar.manager.voice.actions.ActionZing
import com.velreria.smartcar.manager.voice.actions.BaseAction
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenCamera360
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenMusic
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the voice jobs rest on: phrase matching, the action order, contacts and SMS parsing. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun detect(phrase: String): BaseAction? = VoiceCommandManager.detectCommand(phrase)

    private fun assertDetected(phrase: String, action: Class<*>, content: String? = null) {
        val detected = detect(phrase)
        assertEquals(phrase, action, detected?.javaClass)
        if (content != null) assertEquals(phrase, content, detected!!.commandContent)
    }

    @Test
    fun phraseMatching() {
        // Exact phrase for actions without content, so a longer greeting is not one
        assertNull(detect("xin chào mọi người"))
        // Prefix otherwise, trimmed and lowercased, the rest being the content
        assertDetected("  Chỉ Đường Đến Hồ Gươm ", ActionGoogleMap::class.java, "hồ gươm")
        // A trailing keyword is required and cut from the content
        assertDetected("nghe bài lạc trôi qua zing mp3", ActionZing::class.java, "lạc trôi")
        assertDetected("nghe bài lạc trôi", ActionYoutube::class.java, "lạc trôi")
        // A keyword inside the matched phrase counts too
        assertDetected("spotify dừng", ActionSpotify::class.java, "dừng")
    }

    @Test
    fun actionOrder() {
        assertDetected("gọi cho nam bằng bluetooth", ActionCallBluetooth::class.java, "nam")
        assertDetected("gọi điện thoại cho nam", ActionCall::class.java, "nam")
        assertDetected("mở video", ActionOpenVideo::class.java)
        assertDetected("mở music", ActionOpenMusic::class.java)
        assertDetected("mở camera 360", ActionOpenCamera360::class.java)
        assertDetected("mở video lạc trôi", ActionYoutube::class.java, "lạc trôi")
    }

    @Test
    fun contactLookup() {
        val context = Phone.app
        Phone.contacts("Hoàng nam" to "0900000001", "lê nam phong" to "0900000006", "nam phương" to "0900000002",
            "nam" to "0900000003", "duc anh" to "0900000007", "duc" to "0900000004", "Tuấn" to "12", "tuấn anh" to "0900000005")
        // Digits and spaces are the number itself
        assertEquals("0901234567", ContactManager.getPhoneNumber(context, "090 123 4567"))
        // Exact name first, then a name that starts with it, else the first row
        assertEquals("0900000003", ContactManager.getPhoneNumber(context, "nam"))
        assertEquals("0900000002", ContactManager.getPhoneNumber(context, "nam ph"))
        assertEquals("0900000001", ContactManager.getPhoneNumber(context, "am"))
        // A spoken name with accents finds a contact saved without them
        assertEquals("0900000004", ContactManager.getPhoneNumber(context, "Đức"))
        // Rows whose number is not valid are skipped
        assertEquals("0900000005", ContactManager.getPhoneNumber(context, "tuấn"))
        // A number too short to be valid is searched as a name
        assertNull(ContactManager.getPhoneNumber(context, "12"))
        assertEquals("Duc Ho Guom", ContactManager.removeAccent("Đức Hồ Gươm"))
    }

    @Test
    fun addressLookupRetriesAsAStreet() {
        Phone.boot()
        Phone.grantPermissions()
        AppPreferences.setTrialApp(true)
        Phone.install("com.navitel")
        Phone.fix(21.0285, 105.8542, "Đường Lê Lợi, Hà Nội")
        PhoneGeocoder.knownNames = setOf("đường lê lợi")
        Phone.hear(Phone.launch(), "dẫn đường đến lê lợi")
        assertEquals("google.navigation:ll=21.0285,105.8542", shadowOf(Phone.app).nextStartedActivity.dataString)
    }

    @Test
    fun smsNeedsRecipientAndBody() {
        Phone.boot()
        Phone.grantPermissions()
        AppPreferences.setTrialApp(true)
        Phone.contacts("nam" to "0901234567")
        val main = Phone.launch()
        Phone.hear(main, "nhắn tin cho nam với nội dung không dấu đã đến nơi")
        val sms = shadowOf(Phone.app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("da den noi", sms.getStringExtra("sms_body"))
        Phone.hear(main, "nhắn tin cho nam nội dung")
        Phone.hear(main, "nhắn tin nội dung xin chào")
        assertNull(shadowOf(Phone.app).nextStartedActivity)
    }
}
