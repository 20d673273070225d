/*
 * Runs the app's voice commands end to end under Robolectric. Each test sets up the simulated
 * phone through the Phone helper with contacts, installed packages, a location fix or remote
 * values, then speaks a Vietnamese phrase into a freshly launched activity. It then checks what
 * reached the user: the next activity intent Robolectric recorded, the latest toast, the text in
 * tvCommand, or the list of phrases spoken aloud. setUp runs before every test, so each one starts
 * after Phone.boot and Phone.grantPermissions with the trial flag set in AppPreferences.
 */
package com.velreria.smartcar

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.host.Phone
import com.velreria.smartcar.host.PhoneGeocoder
import com.velreria.smartcar.manager.voice.VoiceCommandManager
import com.velreria.smartcar.manager.voice.actions.BaseAction
import com.velreria.smartcar.manager.voice.utils.YoutubeConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

/** Each voice command from the phrase heard in MainActivity to what the user meets. */
@RunWith(RobolectricTestRunner::class)
class VoiceCommandsTest {
    @Before
    fun setUp() {
        Phone.boot()
        Phone.grantPermissions()
        AppPreferences.setTrialApp(true)
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so successive calls walk
     * the started activities in order and give null once none are left; tests use that null to
     * prove a command started nothing.
     */
    private fun started(): Intent? = shadowOf(Phone.app).nextStartedActivity

    /**
     * Every phrase gets a new activity from Phone.launch, and that activity is returned so a test
     * can inspect its views or its finishing state after the phrase is delivered.
     */
    private fun hear(phrase: String) = Phone.launch().also { Phone.hear(it, phrase) }

    private fun assertPlayStore(packageName: String) =
        assertEquals("market://details?id=$packageName", started()!!.dataString)

    @Test
    fun callByNameOrNumber() {
        Phone.contacts("Nam" to "0901234567")
        hear("gọi cho nam")
        assertEquals(Intent.ACTION_CALL, started()!!.action)
        // The spaced digits must be joined into one number, so 0901 234 567 is expected as
        // tel:0901234567.
        hear("gọi số 0901 234 567")
        assertEquals("tel:0901234567", started()!!.dataString)
    }

    @Test
    fun callOverBluetoothCutsTheKeyword() {
        Phone.contacts("Nam" to "0901234567")
        // The trailing qua bluetooth must not end up in the contact name: the call still has to
        // resolve to Nam's number.
        hear("gọi cho nam qua bluetooth")
        val call = started()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0901234567", call.dataString)
    }

    @Test
    fun smsWithBodyAndUnaccentedBody() {
        Phone.contacts("Nam" to "0901234567")
        hear("nhắn tin cho nam nội dung xin chào")
        var sms = started()!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:0901234567", sms.dataString)
        assertEquals("xin chào", sms.getStringExtra("sms_body"))
        // With the không dấu marker the body loses its diacritics, and the marker itself stays out
        // of the body, so xin chào is sent as xin chao.
        hear("nhắn tin cho nam nội dung không dấu xin chào")
        sms = started()!!
        assertEquals("xin chao", sms.getStringExtra("sms_body"))
    }

    @Test
    fun whereAmIShowsAndSaysTheAddress() {
        // The address string given with the fix is expected both on screen and as the only spoken
        // reply.
        Phone.fix(21.0285, 105.8542, "Hồ Gươm, Hà Nội")
        val main = hear("tôi đang ở đâu")
        assertEquals("Bạn đang ở Hồ Gươm, Hà Nội", main.findViewById<TextView>(R.id.tvCommand).text.toString())
        assertEquals(listOf("Bạn đang ở Hồ Gươm, Hà Nội"), Phone.spoken())
    }

    @Test
    fun whereAmIWithoutLocationPermissionAsksForIt() {
        val location = android.Manifest.permission.ACCESS_FINE_LOCATION
        shadowOf(Phone.app).denyPermissions(location)
        val main = Phone.launch()
        // The denial is delivered straight to the activity's permission callback with request code
        // 101, before the phrase is heard.
        main.onRequestPermissionsResult(101, arrayOf(location), intArrayOf(PackageManager.PERMISSION_DENIED))
        Phone.hear(main, "tôi đang ở đâu", 500)
        assertEquals(listOf("Vui lòng cấp quyền truy cập vị trí của bạn"), Phone.spoken())
    }

    @Test
    fun googleMapsDirectionsOrInstallPrompt() {
        // Without Maps installed, one command opens the Play Store page, shows a toast and speaks
        // the same text.
        hear("chỉ đường đến hồ gươm")
        assertPlayStore("com.google.android.apps.maps")
        assertEquals("Vui lòng cài đặt ứng dụng!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Vui lòng cài đặt ứng dụng!"), Phone.spoken())
        Phone.install("com.google.android.apps.maps")
        hear("chỉ đường đến hồ gươm")
        val route = started()!!
        // The spoken destination is percent-encoded as UTF-8 with %20 for the space, so hồ gươm
        // becomes h%E1%BB%93%20g%C6%B0%C6%A1m.
        assertEquals("google.navigation:q=h%E1%BB%93%20g%C6%B0%C6%A1m", route.dataString)
        assertEquals("com.google.android.apps.maps", route.`package`)
    }

    @Test
    fun navitelDirectionsByCoordinates() {
        Phone.install("com.navitel")
        Phone.fix(21.0285, 105.8542, "Hồ Gươm, Hà Nội")
        hear("dẫn đường đến hồ gươm")
        val route = started()!!
        // Navitel is given the coordinates of the fix, ll=21.0285,105.8542, not the spoken name.
        assertEquals("google.navigation:ll=21.0285,105.8542", route.dataString)
        assertEquals("com.navitel", route.`package`)
    }

    @Test
    fun navitelMissingFallsBackToGoogleMaps() {
        // Only Maps is installed, so the Navitel phrase shows a toast and then falls back to the
        // name-based Maps route.
        Phone.install("com.google.android.apps.maps")
        hear("dẫn đường đến hồ gươm")
        assertEquals("Ứng dụng Navitel không tồn tại!", ShadowToast.getTextOfLatestToast())
        val route = started()!!
        assertEquals("com.google.android.apps.maps", route.`package`)
        assertEquals("google.navigation:q=h%E1%BB%93%20g%C6%B0%C6%A1m", route.dataString)
    }

    @Test
    fun vietMapLaunchesAndBroadcastsTheDestination() {
        Phone.install("com.vietmap.s1OBU")
        Phone.fix(21.0285, 105.8542, "Hồ Gươm, Hà Nội")
        val main = hear("đi tới hồ gươm")
        val launch = started()!!
        assertEquals("com.vietmap.s1OBU", launch.component?.packageName)
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // single fails if the destination broadcast was sent zero times or more than once; the
        // extras must carry the spoken name and the fix's coordinates, compared within 1e-9.
        val command = shadowOf(Phone.app).broadcastIntents.single { it.action == "PAPAGO_BROADCAST_RECV" }
        assertEquals(10038, command.getIntExtra("KEY_TYPE", 0))
        assertEquals("hồ gươm", command.getStringExtra("POINAME"))
        assertEquals(21.0285, command.getDoubleExtra("LAT", 0.0), 1e-9)
        assertEquals(105.8542, command.getDoubleExtra("LON", 0.0), 1e-9)
        var reports = 0
        // The detected action is run again directly with a counting listener; after Phone.settle
        // lets pending work finish, exactly one onSuccess must have arrived, so a missing or
        // repeated report fails.
        VoiceCommandManager.detectCommand("đi tới hồ gươm")!!.performAction(main, object : BaseAction.ActionResultListener {
            override fun onSuccess() { reports++ }
            override fun onError(error: String) {}
        })
        Phone.settle(1000)
        assertEquals(1, reports)
    }

    @Test
    fun vietMapMissingShowsNothing() {
        hear("đi tới hồ gươm")
        assertNull(started())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun zingPlaysTheFirstSongFound() {
        Phone.install("com.zing.mp3")
        // Stands in for Zing's plain-http search, reached through the JVM's proxy settings
        val zing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Proxied requests carry the full absolute URI, which is why the host can be checked here;
        // only host ac.mp3.zing.vn with query lạc trôi gets a song, and every other request gets
        // empty data.
        zing.createContext("/") { exchange ->
            val uri = URI(exchange.requestURI.toString())
            val query = URLDecoder.decode(uri.rawQuery.substringAfter("query="), "UTF-8")
            val reply = if (uri.host == "ac.mp3.zing.vn" && query == "lạc trôi")
                """{"data":[{"song":[{"id":"ZW6BZ0BF"}]}]}""" else """{"data":[]}"""
            // A response length of 0 tells HttpServer to send a chunked body of any size.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(reply.toByteArray()) }
        }
        zing.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", zing.address.port.toString())
        // The proxy properties are JVM-wide, so they are cleared and the server is stopped in
        // finally; a thrown error then cannot leave other tests routed to a stopped proxy.
        try {
            hear("nghe bài lạc trôi qua zing")
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            zing.stop(0)
        }
        val song = started()!!
        // The song id from the reply becomes the Zing page URL, opened in the Zing package.
        assertEquals("https://mp3.zing.vn/bai-hat/ZW6BZ0BF.html", song.dataString)
        assertEquals("com.zing.mp3", song.`package`)
    }

    @Test
    fun nhacCuaTuiMissingPromptsInstall() {
        hear("nghe bài lạc trôi trên nhạc của tui")
        assertPlayStore("ht.nct")
    }

    @Test
    fun spotifyMissingPromptsInstall() {
        hear("nghe bài lạc trôi trên spotify")
        assertPlayStore("com.spotify.music")
        // A control phrase with no song title also prompts installation when Spotify is absent.
        hear("spotify tiếp")
        assertPlayStore("com.spotify.music")
    }

    @Test
    fun youtubeMissingPromptsInstall() {
        hear("xem video lạc trôi")
        assertPlayStore("com.google.android.youtube")
        // YoutubeConnector is constructed with an empty key array and with text that is not JSON;
        // the loop only checks that construction does not throw.
        for (keys in listOf("[]", "not json")) {
            Phone.remoteValues("youtube_api_keys" to keys)
            YoutubeConnector()
        }
    }

    @Test
    fun tvChannelOpensFptPlayDeepLink() {
        Phone.install("com.fplay.activity")
        hear("mở kênh vtv3")
        val channel = started()!!
        assertEquals("fptplay://fptplay.vn/xem-truyen-hinh/vtv3-hd?type=livetv&id=vtv3-hd", channel.dataString)
        assertEquals("com.fplay.activity.ui.welcome.WelcomeActivity", channel.component?.className)
        // An unknown channel name starts nothing.
        hear("mở kênh không có")
        assertNull(started())
    }

    @Test
    fun openAppLaunchesTheFirstInstalledPackage() {
        val apps = mapOf(
            "mở fpt play" to "com.fplay.activity", "xem tivi" to "vn.vtv.vtvgotv",
            "mở bản đồ" to "com.google.android.apps.maps", "mở navitel" to "com.navitel",
            "mở vietmap" to "com.vietmap.s1OBU", "mở youtube" to "com.google.android.youtube",
            "mở spotify" to "com.spotify.music", "mở zing mp3" to "com.zing.mp3",
            "mở nhạc của tui" to "ht.nct", "mở radio" to "com.android.fmradio",
            "mở video" to "com.xl.videoplayer", "mở music" to "com.syu.music",
            "mở camera" to "com.ankai.cardvr", "mở camera 360" to "com.syu.fourcamera2"
        )
        // All packages are installed at once, so each phrase has to pick its own package,
        // including mở camera against mở camera 360, which share a prefix.
        Phone.install(*apps.values.toTypedArray())
        for ((phrase, app) in apps) {
            hear(phrase)
            // The phrase is passed as the assertion message, so a failure names the phrase that
            // opened the wrong package.
            assertEquals(phrase, app, started()?.component?.packageName)
        }
    }

    @Test
    fun openAppMissingPromptsInstallOrSaysItIsMissing() {
        hear("mở navitel")
        assertPlayStore("com.navitel")
        // Unlike Navitel, a missing camera app gives no Play Store prompt, only a toast.
        hear("mở camera")
        assertNull(started())
        assertEquals("Ứng dụng không tồn tại!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exitSaysGoodbyeAndCloses() {
        val main = hear("thoát ứng dụng")
        assertEquals(listOf("Xin chào, hẹn gặp lại"), Phone.spoken())
        assertTrue(main.isFinishing)
    }

    @Test
    fun smallTalkIsAnsweredAloud() {
        hear("xin chào")
        hear("bạn làm được gì")
        hear("bạn tên là gì")
        val replies = Phone.spoken()
        // Replies are indexed in the order the phrases were heard; the last two are checked only
        // by their opening words.
        assertEquals("xin chào, tôi có thể giúp gì cho bạn", replies[0])
        assertTrue(replies[1].startsWith("xin chào, tôi có thể giúp bạn tìm đường"))
        assertTrue(replies[2].startsWith("xin chào, tôi là trợ lý"))
    }

    @Test
    fun soundSettingIsSavedAndConfirmedEvenWhenOff() {
        // The confirmation is still spoken even though sound has just been turned off, and the
        // preference is read back through AppPreferences.
        hear("tắt giọng nói")
        assertFalse(AppPreferences.isSoundEnable())
        assertEquals(listOf("đã tắt giọng nói"), Phone.spoken())
        hear("bật giọng nói")
        assertTrue(AppPreferences.isSoundEnable())
    }

    @Test
    fun wifiHotspotWithoutTheHiddenApiChangesNothing() {
        // With no hidden hotspot API, the heard phrase stays on screen, the activity keeps
        // running, and turning sharing off starts no activity.
        val main = hear("bật chia sẻ wifi")
        assertEquals("bật chia sẻ wifi", main.findViewById<TextView>(R.id.tvCommand).text.toString())
        assertFalse(main.isFinishing)
        hear("tắt chia sẻ wifi")
        assertNull(started())
    }
}
