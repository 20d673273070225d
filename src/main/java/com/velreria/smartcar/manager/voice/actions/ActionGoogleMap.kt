/*
 * Starts turn-by-turn navigation in Google Maps to commandContent. The phrases all begin with "chỉ
 * đường". If the maps package is not installed, it returns false and does nothing.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri

open class ActionGoogleMap : BaseAction() {
    override val COMMAND_DETECTION: List<String>
        get() = listOf("chỉ đường đi về",
                "chỉ đường đi đến",
                "chỉ đường đi tới",
                "chỉ đường đi",
                "chỉ đường về đến",
                "chỉ đường về tới",
                "chỉ đường về",
                "chỉ đường đến",
                "chỉ đường tới",
                "chỉ đường vào",
                "chỉ đường ra",
                "chỉ đường lên",
                "chỉ đường sang",
                "chỉ đường xuống")

    override val APP_PACKAGE_NAME: String
        get() = "com.google.android.apps.maps"

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        if (!isAppInstalled(activity)) return false
        // Uri.encode percent-encodes the destination (spaces become %20) so it fits in the q
        // parameter. setPackage keeps other apps from handling the intent.
        val gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(commandContent,"utf-8"))
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        activity.startActivity(mapIntent)
        listener?.onSuccess()
        return true
    }

}
