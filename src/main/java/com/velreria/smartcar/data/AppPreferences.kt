/*
 * Stores activation, trial and sound flags in the app's default SharedPreferences. init must run
 * before any other member, since the lateinit store throws until then; MyApp.onCreate does this.
 * Writes use apply(), so reads see them at once while the disk write happens in the background.
 */
package com.velreria.smartcar.data

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object AppPreferences {
    private lateinit var preferences : SharedPreferences
    private const val KEY_DEVICE_IS_ACTIVATED : String = "KEY_DEVICE_IS_ACTIVATED"
    private const val KEY_DEVICE_ACTIVATED_EXPIRED_DATE : String = "KEY_DEVICE_ACTIVATED_EXPIRED_DATE"
    private const val KEY_IS_TRIAL_APP : String = "KEY_IS_TRIAL_APP"
    private const val KEY_SHOW_TRIAL : String = "KEY_SHOW_TRIAL"
    private const val KEY_SOUND_ENABLE : String = "KEY_SOUND_ENABLE"

    fun init (context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Both values go in one edit; omitting the date stores 0.
     */
    fun setDeviceActivated(activated : Boolean, expiredDate: Long = 0) {
        preferences.edit().putBoolean(KEY_DEVICE_IS_ACTIVATED,activated).putLong(KEY_DEVICE_ACTIVATED_EXPIRED_DATE, expiredDate).apply()
    }

    fun isDeviceActivated()  : Boolean {
        return preferences.getBoolean(KEY_DEVICE_IS_ACTIVATED,false)
    }

    fun isTrialApp() : Boolean {
        return preferences.getBoolean(KEY_IS_TRIAL_APP, false)
    }

    fun setTrialApp(activated: Boolean) {
        preferences.edit().putBoolean(KEY_IS_TRIAL_APP,activated).apply()
    }

    /**
     * Reads true until the expiry check stores false.
     */
    fun isShowTrial() : Boolean {
        return preferences.getBoolean(KEY_SHOW_TRIAL, true)
    }

    fun setShowTrial(activated: Boolean) {
        preferences.edit().putBoolean(KEY_SHOW_TRIAL,activated).apply()
    }

    fun setSoundEnable(enable: Boolean) {
        preferences.edit().putBoolean(KEY_SOUND_ENABLE,enable).apply()
    }

    /**
     * Sound counts as on until explicitly disabled.
     */
    fun isSoundEnable() : Boolean {
        return preferences.getBoolean(KEY_SOUND_ENABLE, true)
    }
}
