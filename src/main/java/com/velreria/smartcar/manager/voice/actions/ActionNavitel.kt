/*
 * Handles spoken navigation requests by sending the destination to the Navitel app, or to Google
 * Maps when Navitel is missing. performAction first checks that the package in mainAppPackageName
 * is installed. If it is, it geocodes commandContent through LocationUtils and, in the
 * asynchronous callback, launches a google.navigation intent with the coordinates aimed at
 * com.navitel. Otherwise it shows an error and hands the raw text to Google Maps as a query.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import com.velreria.smartcar.manager.voice.utils.LocationUtils
import com.velreria.smartcar.utils.SystemUtils

class ActionNavitel: BaseAction() {
    /**
     * Each longer phrase is listed before the shorter phrase it begins with, for example "dẫn
     * đường đi về" before "dẫn đường đi".
     */
    override val COMMAND_DETECTION: List<String> get() {
        return listOf("dẫn đường đi về", "dẫn đường đi đến", "dẫn đường đi tới", "dẫn đường đi", "dẫn đường về đến", "dẫn đường về tới",
                "dẫn đường về", "dẫn đường đến", "dẫn đường tới", "dẫn đường vào", "dẫn đường ra",
                "dẫn đường lên", "dẫn đường sang", "dẫn đường xuống")
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        if (!SystemUtils.isAppInstalled(activity, mainAppPackageName)) {
            showErrorMessage(activity, "Ứng dụng Navitel không tồn tại!")
            // The result here comes from the Google Maps path, which is false when that app is not
            // installed either.
            return performGoogleMapAction(activity, commandContent, listener)
        }
        LocationUtils.getLocationFromAddress(activity, commandContent, object : LocationUtils.LocationListener {
            override fun onSuccess(location: LatLng?) {
                if (location != null) {
                    val uri = Uri.parse("google.navigation:ll=" + location.latitude + "," + location.longitude)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.setPackage("com.navitel")
                    activity.startActivity(intent)
                    listener?.onSuccess()
                } else {
                    listener?.onError("")
                }
            }
        })
        // True is returned as soon as geocoding starts; success or failure reaches the caller only
        // through listener in the callback.
        return true
    }

    private fun performGoogleMapAction(activity: Activity, content: String, listener: ActionResultListener?): Boolean {
        val packageName = ActionGoogleMap().APP_PACKAGE_NAME
        if (SystemUtils.isAppInstalled(activity, packageName)) {
            // The free text is URL-encoded and sent as a q= query, so Google Maps looks up the
            // address itself instead of receiving coordinates.
            val uri = Uri.parse("google.navigation:q=" + Uri.encode(content, "utf-8"))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(packageName)
            activity.startActivity(intent)
            listener?.onSuccess()
            return true
        } else {
            return false
        }
    }

    override val APP_PACKAGE_NAME: String get() {
        return "com.navitel"
    }

}
