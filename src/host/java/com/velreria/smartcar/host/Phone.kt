package com.velreria.smartcar.host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.velreria.smartcar.activities.MainActivity
import com.velreria.smartcar.utils.LocationManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

/**
 * The phone around the app, as its host (Robolectric) and the device would give it: content
 * providers, installed packages, contacts, a location fix, the speech recognizer and the
 * TextToSpeech engine. Shared by the start command and the tests; the app does everything else.
 */
object Phone {
    val app: Application get() = RuntimeEnvironment.getApplication()
    private var initialisedEngine: TextToSpeech? = null
    private var fix: Location? = null
    private var lastLocationListener: Any? = null
    private var screen: ActivityController<MainActivity>? = null
    private var inBack = false
    private var answered: Intent? = null

    /** What a phone does at start that Robolectric leaves out: Firebase's provider, a recognizer. */
    fun boot(recognizer: Boolean = true) {
        fix = null
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.velreria.smartcar.firebaseinitprovider")
        if (recognizer) {
            val service = ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply { packageName = "com.google.android.tts"; name = "RecognitionService" }
            }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), service)
        }
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Installs each package with a launcher activity. */
    fun install(vararg packages: String) {
        val pm = shadowOf(app.packageManager)
        for (name in packages) {
            pm.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
            val launcher = ComponentName(name, "$name.LauncherActivity")
            pm.addActivityIfNotPresent(launcher)
            pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /** The phone's contacts provider, holding these name to number rows. */
    fun contacts(vararg entries: Pair<String, String>) {
        val provider = Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        entries.forEach { provider.add(it.first, it.second) }
    }

    /** The next location fix, and what the geocoder answers for that point and any place name. */
    fun fix(latitude: Double, longitude: Double, address: String) {
        fix = Location("fused").apply { this.latitude = latitude; this.longitude = longitude }
        PhoneGeocoder.answer(latitude, longitude, address)
    }

    fun launch(): MainActivity {
        inBack = false
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { screen = it }.get()
    }

    /**
     * Hands a phrase to the speech recognizer as its final result, empty standing for silence, and
     * tells whether it was heard: only while the app listens. A screen in the back is first brought
     * to the front, as the user reopening the app would.
     */
    fun hear(activity: MainActivity, phrase: String, millis: Long = 3000): Boolean {
        settle(0, activity)
        if (inBack && screen?.get() === activity) {
            inBack = false
            ShadowActivity::class.java.getDeclaredField("isTaskMovedToBack").apply { isAccessible = true }.set(shadowOf(activity), false)
            screen!!.restart().resume()
            settle(0, activity)
        }
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.let { shadowOf(it) }
        val intent = recognizer?.lastRecognizerIntent
        val listening = recognizer != null && !recognizer.isDestroyed && intent != null && intent !== answered
        if (listening) {
            answered = intent
            if (phrase.isEmpty()) recognizer!!.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
            else recognizer!!.triggerOnResults(Bundle().apply {
                putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase))
            })
        }
        settle(millis, activity)
        return listening
    }

    /** The remote values that Firebase serves, set as its defaults, as no Firebase server is here. */
    fun remoteValues(vararg values: Pair<String, String>) {
        val task = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*values))
        while (!task.isComplete) Thread.sleep(10)
    }

    /** Lets the app's delays and background work pass, as the device would run them. */
    fun settle(millis: Long, activity: Activity? = null) {
        var passed = 0L
        do {
            shadowOf(Looper.getMainLooper()).idle()
            startSpeechEngine()
            if (activity is MainActivity) {
                deliverFix(activity)
                toBack(activity)
            }
            Thread.sleep(20)
            val step = minOf(100L, millis - passed)
            if (step > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            passed += step
        } while (passed < millis)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What TextToSpeech said, oldest first. */
    fun spoken(): List<String> =
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList } ?: emptyList()

    // The engine reports ready once, as a device's engine does after binding
    private fun startSpeechEngine() {
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return
        if (engine !== initialisedEngine) {
            initialisedEngine = engine
            shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
    }

    // A task moved to the back pauses and stops its activity
    private fun toBack(activity: MainActivity) {
        if (!inBack && shadowOf(activity).isTaskMovedToBack && screen?.get() === activity) {
            inBack = true
            screen!!.pause().stop()
        }
    }

    // Play services calls the fused-location callback once a new request has started
    private fun deliverFix(activity: MainActivity) {
        val manager = activity.locationManager ?: return
        val location = fix ?: return
        val field = LocationManager::class.java.getDeclaredField("listener").apply { isAccessible = true }
        val listener = field.get(manager)
        if (listener != null && listener !== lastLocationListener) {
            lastLocationListener = listener
            manager.onLocationChanged(location)
        }
    }
}
