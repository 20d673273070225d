/*
 * Runs a voice action that launches a camera app when one of the listed Vietnamese phrases is
 * detected, by package name, from a primary package and four fallbacks. performAction asks the
 * base class for an installed package from these getters, opens it and notifies the listener; when
 * nothing is found it queries the primary package with a true flag and returns false.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenCamera : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.spd.spddvr"

    /**
     * As a getter, this rebuilds the list on every access; com.syu.fourcamera2 here is also the
     * primary package of ActionOpenCamera360.
     */
    override val OTHER_APP_PACKAGE_NAMES: List<String>
        get() = listOf(
            "com.ankai.cardvr",
            "com.spd.dvr",
            "com.syu.fourcamera2",
            "com.fvision.camera"
        )

    override val COMMAND_DETECTION = listOf(
        "mở camera",
        "mở camera hành trình",
        "mở ứng dụng camera",
        "mở cam",
        "mở cam hành trình"
    )

    /**
     * Opens the first installed package, APP_PACKAGE_NAME before OTHER_APP_PACKAGE_NAMES.
     */
    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val installedAppPackageName = getInstalledAppPackageName(activity)
        if (installedAppPackageName != null) {
            openApp(activity, installedAppPackageName)
            listener?.onSuccess()
            return true
        }

        // The result of this check is discarded and the method returns false whatever it yields.
        isAppInstalled(activity, APP_PACKAGE_NAME, true)
        return false
    }

    override fun actionWithoutContent() = true
}
