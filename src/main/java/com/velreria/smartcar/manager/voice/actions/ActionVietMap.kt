/*
 * Turns a spoken destination into navigation in an external map app. performAction first checks
 * that the app is installed, then geocodes commandContent through LocationUtils. When a coordinate
 * comes back, openVietMap launches the app and, after a delay on the main thread, broadcasts the
 * destination name and coordinates to it. performAction returns true as soon as the lookup starts,
 * so only the listener reports whether a destination was actually sent.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.velreria.smartcar.manager.voice.utils.LocationUtils

class ActionVietMap : BaseAction() {

    override val COMMAND_DETECTION = listOf("đi tới", "đi đến", "đi về")
    override val APP_PACKAGE_NAME = "com.vietmap.s1OBU"

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Without the app there is nothing to receive the broadcast, so the listener gets an error
        // and nothing is geocoded.
        if (!isAppInstalled(activity, isSilent = true)) {
            if (listener != null) {
                listener.onError("Ứng dụng không tồn tại!")
            }
            return false
        }
        // The raw spoken remainder is used both as the geocoding query and as the place name later
        // put in the broadcast.
        val address = commandContent
        LocationUtils.getLocationFromAddress(activity, address, object : LocationUtils.LocationListener {
            override fun onSuccess(latLng: LatLng?) {
                // A null coordinate means the lookup found nothing. If the listener is also null,
                // the failure passes silently.
                if (latLng != null) {
                    openVietMap(activity, address, latLng.latitude, latLng.longitude)
                    if (listener != null) {
                        // Success is reported as soon as the broadcast is scheduled, about 300 ms
                        // before it is actually sent.
                        listener.onSuccess()
                    }
                } else if (listener != null) {
                    listener.onError("Không lấy được toạ độ")
                }
            }
        })
        return true
    }

    /**
     * Mở VietMap lên
     */
    private fun openS1(activity: Activity) {
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(APP_PACKAGE_NAME)
        // With no launch intent the app is not started, but openVietMap still sends the broadcast.
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            launchIntent.action = Intent.ACTION_MAIN
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(launchIntent)
        }
    }

    /**
     * Gửi lệnh đi tới địa điểm nào trên VietMap
     */
    private fun sendCommandToS1(activity: Activity, address: String?, lat: Double, lng: Double) {
        // Only receivers registered for this exact action string get the intent. The extra keys
        // and the numeric values are fixed by that receiver and are passed through unchanged.
        val intent = Intent("PAPAGO_BROADCAST_RECV")
        intent.putExtra("KEY_TYPE", 10038)
        intent.putExtra("POINAME", address)
        intent.putExtra("LAT", lat)
        intent.putExtra("LON", lng)
        intent.putExtra("DEV", 0)
        intent.putExtra("STYLE", 0)
        intent.putExtra("SOURCE_APP", "Third App")
        activity.sendBroadcast(intent)
    }

    private fun openVietMap(activity: Activity, address: String?, lat: Double, lng: Double) {
        openS1(activity)
        // Posted to the main Looper, as the address lookup calls back on its own thread. The
        // 300 ms delay lets the app start before the broadcast is sent.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                sendCommandToS1(activity, address, lat, lng)
            }
        }, 300)
    }
}
