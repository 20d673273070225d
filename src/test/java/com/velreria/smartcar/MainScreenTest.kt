/*
 * Exercises MainActivity past the licence gate, since setUp boots the host and marks the trial
 * granted before each test. Tests launch through Phone, or build the activity by hand when they
 * need lifecycle control. They drive speech with Phone.hear and time with Phone.settle, then read
 * the command text, the recognizer's last intent, started activities, mute state and the
 * TextToSpeech shadow. Waits are chosen to check a state just before and just after each of the
 * app's delays.
 */
package com.velreria.smartcar

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velreria.smartcar.activities.MainActivity
import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.host.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/** The main screen behind the gate: permissions, the listening loop, speech in and out. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val permissions = arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun setUp() {
        Phone.boot()
        AppPreferences.setTrialApp(true)
    }

    private fun MainActivity.command() = findViewById<TextView>(R.id.tvCommand).text.toString()

    /**
     * This is true once any recognizer has received a listen intent, even if that recognizer has
     * since been destroyed.
     */
    private fun listening(): Boolean = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        ?.let { shadowOf(it).lastRecognizerIntent != null } ?: false

    @Test
    fun opensWithVersionAsksPermissionsThenListens() {
        val main = Phone.launch()
        assertEquals("1.0", main.findViewById<TextView>(R.id.tvVersionName).text.toString())
        assertEquals(permissions.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(listening())
        // Request code 101 with four grants answers the permission request that the launch made.
        main.onRequestPermissionsResult(101, permissions, IntArray(4) { PackageManager.PERMISSION_GRANTED })
        Phone.settle(0)
        val intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).lastRecognizerIntent
        assertEquals("vi", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
    }

    @Test
    fun deniedPermissionsAreAskedOnceAndListeningStarts() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val asked = shadowOf(screen.get()).lastRequestedPermission
        // The result arrives between pause and resume, so the resume that follows sees the denial.
        screen.pause()
        screen.get().onRequestPermissionsResult(101, permissions, IntArray(4) { PackageManager.PERMISSION_DENIED })
        screen.resume()
        Phone.settle(0)
        // assertSame shows that no second permission request followed the denial.
        assertSame(asked, shadowOf(screen.get()).lastRequestedPermission)
        assertTrue(listening())
    }

    @Test
    fun listeningLoopRetriesFourTimesThenWaitsForATap() {
        Phone.grantPermissions()
        val main = Phone.launch()
        Phone.settle(0)
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("gọi"))
        })
        assertEquals("gọi", main.command())
        // At 900 ms the unknown phrase is still on screen, and 100 ms more clears it.
        Phone.hear(main, "lệnh lạ", 900)
        assertEquals("lệnh lạ", main.command())
        Phone.settle(100)
        assertEquals("", main.command())
        // After the unknown phrase, three silences leave the line empty and the fourth shows the
        // failure message.
        Phone.hear(main, "")
        Phone.hear(main, "")
        Phone.hear(main, "")
        assertEquals("", main.command())
        Phone.hear(main, "")
        val failed = main.getString(R.string.command_falied_error_message)
        assertEquals(failed, main.command())
        // With listening stopped, hear returns false and the phrase goes nowhere.
        assertFalse(Phone.hear(main, "xin chào", 0))
        // A tap clears the message, and the next silence leaves the line empty, so the attempt
        // count starts over.
        main.findViewById<android.view.View>(R.id.contentView).performClick()
        assertEquals("", main.command())
        Phone.hear(main, "")
        assertEquals("", main.command())
    }

    @Test
    fun everyFinalResultMutesTheStreamsForAWhile() {
        Phone.grantPermissions()
        val main = Phone.launch()
        val audio = main.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val streams = listOf(AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM)
        // At 1200 ms after a final result all five streams are still muted, and by 1300 ms none
        // is.
        Phone.hear(main, "", 1200)
        assertTrue(streams.all { audio.isStreamMute(it) })
        Phone.settle(100)
        assertFalse(streams.any { audio.isStreamMute(it) })
    }

    @Test
    fun missingRecognizerAndGoogleAppShowsInstallDialog() {
        // Removing the recognition service that boot registered leaves the launch with no
        // recognizer, so the app shows and speaks the install message.
        shadowOf(Phone.app.packageManager).removeResolveInfosForIntent(Intent(RecognitionService.SERVICE_INTERFACE), "com.google.android.tts")
        Phone.grantPermissions()
        val main = Phone.launch()
        Phone.settle(0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.error_install_google_app), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(listOf(main.getString(R.string.error_install_google_app)), Phone.spoken())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Phone.settle(0)
        // The positive button opens the store through the market: link, which
        // SystemUtils.showAppInPlayStore tries first.
        assertEquals("market://details?id=com.google.android.googlequicksearchbox", shadowOf(Phone.app).nextStartedActivity.dataString)
        assertTrue(main.isFinishing)
    }

    @Test
    fun successfulActionMovesTheTaskBackASecondLater() {
        Phone.grantPermissions()
        Phone.install("com.fplay.activity")
        val main = Phone.launch()
        // The action has run by 900 ms, but the task moves back only at the 1000 ms mark, which
        // the next settle reaches.
        Phone.hear(main, "mở fpt play", 900)
        assertFalse(shadowOf(main).isTaskMovedToBack)
        Phone.settle(100)
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun speechFollowsTheSoundSettingAndStopsOnRestartAndPause() {
        Phone.grantPermissions()
        AppPreferences.setSoundEnable(false)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        Phone.hear(main, "xin chào")
        // With sound off no TextToSpeech is created, so the shadow has no instance.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        AppPreferences.setSoundEnable(true)
        Phone.hear(main, "xin chào", 500)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("xin chào, tôi có thể giúp gì cho bạn", engine.lastSpokenText)
        assertFalse(engine.isStopped)
        Phone.settle(500)
        // By 1000 ms after the final result, the reply's speech has been stopped.
        assertTrue(engine.isStopped)
        Phone.hear(main, "xin chào", 500)
        assertFalse(engine.isStopped)
        screen.pause()
        // A second greeting speaks again, and pausing the screen stops the engine at once.
        assertTrue(engine.isStopped)
    }
}
