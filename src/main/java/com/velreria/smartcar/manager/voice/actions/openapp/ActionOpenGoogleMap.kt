/*
 * Maps twelve Vietnamese phrases to opening one map package, using the base class's installed
 * check and launcher with the package from APP_PACKAGE_NAME.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenGoogleMap : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.google.android.apps.maps"

    /**
     * Longer phrases come before their shorter prefixes, e.g. "mở ứng dụng google maps" before "mở
     * ứng dụng google"; how matching uses this order depends on the base class.
     */
    override val COMMAND_DETECTION = listOf(
        "mở ứng dụng bản đồ",
        "mở ứng dụng chỉ đường",
        "mở ứng dụng google map",
        "mở ứng dụng google maps",
        "mở ứng dụng maps",
        "mở ứng dụng google",
        "mở bản đồ",
        "mở chỉ đường",
        "mở google map",
        "mở google maps",
        "mở maps",
        "mở google"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // A missing package ends the action with false and no callback.
        if (!isAppInstalled(activity)) return false

        openApp(activity)
        listener?.onSuccess()
        return true
    }

    override fun actionWithoutContent() = true

}
