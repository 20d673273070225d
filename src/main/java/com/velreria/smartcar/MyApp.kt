/*
 * Prepares app-wide state at launch: the preference store, a remote config fetch, and network time
 * synced on a background thread.
 */
package com.velreria.smartcar

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.instacart.library.truetime.TrueTime
import com.velreria.smartcar.data.AppPreferences

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs first; AppPreferences throws on any access until initialized.
        AppPreferences.init(this)
        try {
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
            // Off the main thread, which forbids network access
            Thread { try { TrueTime.build().initialize() } catch (e: Exception) { e.printStackTrace() } }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
