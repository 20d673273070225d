/*
 * Launches the 360-camera app for two Vietnamese phrases, falling back to one other package.
 * performAction resolves an installed package through the base class, opens it and signals
 * success, or runs a flagged install check on the primary package and returns false.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenCamera360 : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.syu.fourcamera2"

    /**
     * This fallback is the primary package of ActionOpenCamera.
     */
    override val OTHER_APP_PACKAGE_NAMES: List<String>
        get() = listOf("com.spd.dvr")

    override val COMMAND_DETECTION = listOf(
        "mở camera 360",
        "mở cam 360"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val installedAppPackageName = getInstalledAppPackageName(activity)
        if (installedAppPackageName != null) {
            openApp(activity, installedAppPackageName)
            listener?.onSuccess()
            return true
        }

        // Return value ignored; the listener is not called on this path.
        isAppInstalled(activity, APP_PACKAGE_NAME, true)
        return false
    }

    override fun actionWithoutContent() = true
}
