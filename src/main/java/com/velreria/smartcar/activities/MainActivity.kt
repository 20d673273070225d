/*
 * Runs a voice-command screen. Once activation and permissions are in place, it listens for
 * speech, passes each recognised phrase to VoiceCommandManager to pick an action, and restarts
 * listening after failures or unfinished actions. A counter stops retrying after five empty or
 * unmatched results in a row and shows an error; a tap on the content view then starts again.
 * shouldStopVoiceCommand is cleared in onResume and set in onPause, and it gates every listening
 * start and both speech callbacks. On resume a background thread also checks a remote-config trial
 * date against network time, and location lookups share one lazily created LocationManager that
 * stops after its first fix.
 */
package com.velreria.smartcar.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.instacart.library.truetime.TrueTime
import com.velreria.smartcar.R
import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.manager.sound.SoundManager
import com.velreria.smartcar.manager.voice.VoiceCommandManager
import com.velreria.smartcar.manager.voice.actions.BaseAction
import com.velreria.smartcar.utils.LocationManager
import com.velreria.smartcar.utils.SystemUtils
import java.text.SimpleDateFormat
import java.util.Locale
import net.gotev.speech.Speech
import net.gotev.speech.SpeechDelegate
import net.gotev.speech.ui.SpeechProgressView
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks, BaseAction.ActionResultListener {

    /**
     * When true, requestPermissions delays the next start by 3000 ms instead of starting at once,
     * and resets the flag there so only that one start is delayed.
     */
    var shouldDelayVoiceCommand: Boolean = false

    internal var locationManager: LocationManager? = null

    val DEFAULT_LOCALE = Locale("vi")

    /**
     * Starts true so nothing listens before onResume. Because startVoiceCommand and the speech
     * callbacks check it, restarts posted before onPause return without listening.
     */
    var shouldStopVoiceCommand: Boolean = true

    /**
     * Holds 1 plus the number of empty or unmatched results in a row. Each failure increments it,
     * and while it is 5 or less a retry is posted. Traced from 1, four failures reach 2 to 5 and
     * retry, and the fifth reaches 6, which sets it to 0. The value 0 is the stopped state that
     * the content-view tap checks for.
     */
    var voidCommandFailedCount: Int = 1

    /**
     * Once set, requestPermissions starts listening whatever the permission state, so the system
     * request is made at most once per activity instance.
     */
    private var permissionsRequested: Boolean = false

    /**
     * Speech is initialised here only for an already activated app; onResume sends an unactivated
     * one to RegisterActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (VoiceCommandManager.isActivated()) {
            initRecognitionSpeech()
        }

        setVersionName()
        findViewById<RelativeLayout>(R.id.contentView).setOnClickListener {
            // Acting only in the stopped state keeps taps during normal listening from starting a
            // second session.
            if (voidCommandFailedCount == 0) {
                //retry
                voidCommandFailedCount = 1
                startVoiceCommand()
            }
        }
    }

    private fun setVersionName() {
        try {
            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val tvVersionName = findViewById<TextView>(R.id.tvVersionName)
            tvVersionName.text = version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the activation check, so starts triggered from requestPermissions below
        // are not blocked by the flag that onPause set.
        shouldStopVoiceCommand = false
        if (!VoiceCommandManager.isActivated()) {
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
        } else {
            // Runs off the main thread so the blocking sleep and TrueTime initialisation do not
            // stall the UI. The sleep gives the unawaited config fetch time to finish before the
            // trial date is read.
            Thread {
                FirebaseRemoteConfig.getInstance().fetchAndActivate()
                Thread.sleep(5000)
                getServerTime()
            }.start()
            requestPermissions()
        }
    }

    /**
     * The pattern is parsed in the default time zone to midnight at the start of the given day, so
     * the trial counts as expired from that midnight onward. An empty value returns early, and any
     * time or parse failure is caught; both leave the trial flags unchanged.
     */
    private fun getServerTime() {
        try {
            val trueTimeClient = TrueTime.build()
            trueTimeClient.initialize()
            val now = TrueTime.now()
            val trialDate = FirebaseRemoteConfig.getInstance().getString("trial_expired_date")
            if (trialDate.isNullOrEmpty()) {
                return
            }

            val format = SimpleDateFormat("dd/MM/yyyy")
            val expiredDate = format.parse(trialDate)

            // Past the expiry, both the show and trial flags are cleared. Before it, only the show
            // flag is set and the trial flag is left as stored.
            if (now.time > expiredDate.time) {
                AppPreferences.setShowTrial(false)
                AppPreferences.setTrialApp(false)
            } else {
                AppPreferences.setShowTrial(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same activation check as onCreate before shutting down Speech and stopping any
        // location updates.
        if (VoiceCommandManager.isActivated()) {
            Speech.getInstance().shutdown()
            locationManager?.stop()
        }
    }

    override fun onPause() {
        // Setting the stop flag first makes pending posted restarts and in-flight results return
        // early. Resetting the count to 1 gives a full retry budget on return.
        shouldStopVoiceCommand = true
        voidCommandFailedCount = 1
        super.onPause()
        SoundManager.stopAudio()
    }

    private fun initRecognitionSpeech() {
        Speech.init(this, packageName)
        Speech.getInstance().setLocale(DEFAULT_LOCALE)
    }

    /**
     * Clears the shown text and stops any playing audio even when the stop flag then makes it
     * return.
     */
    internal fun startVoiceCommand() {
        showText("")
        SoundManager.stopAudio()
        if (shouldStopVoiceCommand) return

        try {
            Speech
                    .getInstance()
                    .startListening(findViewById<SpeechProgressView>(R.id.speechProgressView), object : SpeechDelegate {
                        override fun onStartOfSpeech() {}

                        override fun onSpeechRmsChanged(value: Float) {
                        }

                        override fun onSpeechPartialResults(results: MutableList<String>?) {
                            if (shouldStopVoiceCommand) return
                            results?.firstOrNull()?.let {
                                showText(it)
                            }

                        }

                        override fun onSpeechResult(result: String?) {
                            // Mutes the device streams for about 1300 ms as soon as a final result
                            // arrives, before the stop flag is checked.
                            muteAudio()
                            if (shouldStopVoiceCommand) return
                            // An empty result is a failure, and its retry waits 2000 ms rather
                            // than the 1000 ms used elsewhere.
                            if (result.isNullOrEmpty()) {
                                showText("")
                                voidCommandFailedCount++
                                if (voidCommandFailedCount <= 5) {
                                    findViewById<RelativeLayout>(R.id.contentView).postDelayed({ startVoiceCommand() }, 2000)
                                } else {
                                    voidCommandFailedCount = 0
                                    showText(getString(R.string.command_falied_error_message))
                                }
                            } else {
                                try {
                                    showText(result)
                                    // A null action counts as a failure. A matched action resets
                                    // the count to 1 before it runs.
                                    val action = VoiceCommandManager.detectCommand(result)
                                    if (action != null) {
                                        voidCommandFailedCount = 1
                                        // A false return from performAction restarts listening
                                        // after 1000 ms. On a true return nothing restarts here,
                                        // and what happens next depends on the onSuccess or
                                        // onError callbacks.
                                        if (!action.performAction(this@MainActivity, this@MainActivity)) {
                                            findViewById<RelativeLayout>(R.id.contentView).postDelayed({ startVoiceCommand() }, 1000)
                                        }
                                    } else {
                                        voidCommandFailedCount++
                                        if (voidCommandFailedCount <= 5) {
                                            findViewById<RelativeLayout>(R.id.contentView).postDelayed({ startVoiceCommand() }, 1000)
                                        } else {
                                            voidCommandFailedCount = 0
                                            showText(getString(R.string.command_falied_error_message))
                                        }
                                    }
                                } catch (e: Exception) {
                                    // An exception during detection or the action restarts
                                    // listening after 1000 ms without touching the failure count.
                                    e.printStackTrace()
                                    findViewById<RelativeLayout>(R.id.contentView).postDelayed({ startVoiceCommand() }, 1000)
                                }
                            }
                        }

                    })
        } catch (e: Exception) {
            // Any exception from startListening ends up here, and a tap tries again. A dialog
            // appears only when the Google app is absent.
            voidCommandFailedCount = 0
            showInstallGoogleAppDialog()
        }
    }

    /**
     * Android M and later mute each stream with ADJUST_MUTE, and older versions use setStreamMute.
     * In both cases an unmute is posted on the content view 1300 ms later.
     */
    fun muteAudio() {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0)
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true)
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, true)
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true)
            audioManager.setStreamMute(AudioManager.STREAM_RING, true)
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true)
        }
        findViewById<RelativeLayout>(R.id.contentView).postDelayed({
            unMuteAudio()
        }, 1300)
    }

    fun unMuteAudio() {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0)
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0)
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false)
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, false)
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
            audioManager.setStreamMute(AudioManager.STREAM_RING, false)
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false)
        }
    }

    private fun showInstallGoogleAppDialog() {
        // The dialog and spoken message appear only when this package is not installed; otherwise
        // nothing is shown.
        if (!SystemUtils.isAppInstalled(this, "com.google.android.googlequicksearchbox")) {
            val dialog = AlertDialog.Builder(this).create()
            dialog.setTitle(getString(R.string.error))
            dialog.setMessage(getString(R.string.error_install_google_app))
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.setup)) { dialogInterface, _ ->
                dialogInterface.dismiss()
                SystemUtils.showAppInPlayStore(this, "com.google.android.googlequicksearchbox")
                // The activity finishes after opening the store listing, so the user has to return
                // to it afresh.
                finish()
            }
            dialog.show()
            say(getString(R.string.error_install_google_app))
        }
    }

    fun onActionAskAddress() {
        initLocationManager()
    }

    private fun initLocationManager() {
        // Without fine location, the prompt is shown and spoken, and nothing starts.
        if (isLocationPermissionDenied()) {
            showText("Vui lòng cấp quyền truy cập vị trí của bạn", true)
            return
        }
        // The single LocationManager instance is created on first use and shared with
        // getMyCurrentLocation.
        if (locationManager == null) locationManager = LocationManager(this)
        locationManager?.start(object : LocationManager.LocationManagerListener {
            override fun onLocationChange(location: Location) {
                // Stopping on the first fix makes each lookup one-shot.
                locationManager?.stop()
                val geoCode = Geocoder(this@MainActivity, DEFAULT_LOCALE)
                try {
                    // Only one address is requested. Geocoder failures are caught below and leave
                    // the shown text unchanged.
                    val locationList = geoCode.getFromLocation(location.latitude, location.longitude, 1)
                    locationList.firstOrNull()?.let {
                        it.getAddressLine(0)?.let { address ->
                            val finalAddress = address.replace("Unnamed Road,", "").replace("Vietnam", "Việt Nam")
                            findViewById<TextView>(R.id.tvCommand).postDelayed({
                               showText("Bạn đang ở $finalAddress", true)
                            }, 500)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        locationManager?.requestLocationPermission(this)
    }

    /**
     * Follows the same one-shot flow as initLocationManager but hands the raw fix to the caller. A
     * null listener means the fix is dropped.
     */
    fun getMyCurrentLocation(listener: LocationListener?) {
        if (isLocationPermissionDenied()) {
            showText("Vui lòng cấp quyền truy cập vị trí của bạn", true)
            return
        }
        if (locationManager == null) locationManager = LocationManager(this)
        locationManager?.start(object : LocationManager.LocationManagerListener {
            override fun onLocationChange(location: Location) {
                locationManager?.stop()
                listener?.onLocationChanged(location)
            }
        })

        locationManager?.requestLocationPermission(this)
    }

    fun say(text: String, forceSay: Boolean = false) {
        // Speaks only when sound is enabled in AppPreferences, unless forceSay overrides that.
        if (forceSay || AppPreferences.isSoundEnable()) {
            SoundManager.playAudio(this@MainActivity, text)
        }
    }

    fun showInstallApp(message: String, appPackageName: String) {
        // The toast and store listing run on the UI thread, while say runs on the calling thread.
        runOnUiThread {
            showErrorMessage(message)
            SystemUtils.showAppInPlayStore(this@MainActivity, appPackageName)
        }
        say(message)
    }

    fun showErrorMessage(message: String) {
        runOnUiThread {
            Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).show()
        }
        say(message)
    }

    /**
     * The text view is updated on the UI thread. When isSpeak is set, a non-empty speakText is
     * spoken instead of the shown text. An empty text with no speakText speaks nothing.
     */
    fun showText(text: String, isSpeak: Boolean = false, speakText: String? = null) {
        runOnUiThread {
            findViewById<TextView>(R.id.tvCommand).text = text
        }
        if (isSpeak) {
            if (!speakText.isNullOrEmpty()) {
                say(speakText)
            } else if (text.isNotEmpty()) {
                say(text)
            }
        }
    }

    private fun requestPermissions() {
        // Listening starts when all four permissions are held, or once they were asked for, as a
        // denial is handled as a grant. Otherwise it asks and waits for the permission result.
        if (permissionsRequested || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //Start voice command
            if (shouldDelayVoiceCommand) {
                shouldDelayVoiceCommand = false
                findViewById<RelativeLayout>(R.id.contentView).postDelayed({ startVoiceCommand() }, 3000)
            } else {
                startVoiceCommand()
            }
        } else {
            // Request code 101 comes back through onRequestPermissionsResult, and EasyPermissions
            // turns it into the granted or denied callbacks below.
            permissionsRequested = true
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.CALL_PHONE,
                            android.Manifest.permission.RECORD_AUDIO,
                            android.Manifest.permission.READ_CONTACTS,
                            android.Manifest.permission.ACCESS_FINE_LOCATION), 101)
        }
    }

    // Returns true when the fine location permission has NOT been granted
    private fun isLocationPermissionDenied(): Boolean {
        // Only fine location is checked; both location methods rely on this before starting
        // LocationManager.
        return ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity as the listener.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        //Init speech
        initRecognitionSpeech()
        //Start voice command
        startVoiceCommand()
    }

    /**
     * A denial is handled like a grant: speech is initialised and listening starts, still subject
     * to the stop flag in startVoiceCommand.
     */
    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>) {
        //Init speech
        initRecognitionSpeech()
        //Start voice command
        startVoiceCommand()
    }

    override fun onSuccess() {
        // After a successful action, the task moves to the background after 1000 ms. With false,
        // this takes effect only when this activity is the task root.
        findViewById<RelativeLayout>(R.id.contentView).postDelayed({ moveTaskToBack(false) }, 1000)
    }

    /**
     * An action error leaves the screen as it is and posts no restart of listening.
     */
    override fun onError(error: String) {

    }

}
