package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

/**
 * Opens a radio app from a primary package and three fallbacks. performAction takes whichever
 * installed package the base class returns, opens it and notifies the listener; otherwise it runs
 * a flagged check on the primary package and returns false.
 */
class ActionOpenRadio : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.tw.radio"

    /**
     * Getter, so a fresh list is built on each read; only these three names are tried after the
     * primary.
     */
    override val OTHER_APP_PACKAGE_NAMES: List<String>
        get() = listOf(
            "com.syu.radio",
            "com.android.fmradio",
            "com.spd.spdradio"
        )

    /**
     * Covers both "radio" and "fm" wording, with and without "ứng dụng" and "đài".
     */
    override val COMMAND_DETECTION = listOf(
        "mở ứng dụng radio",
        "mở ứng dụng fm",
        "mở đài radio",
        "mở đài fm",
        "mở radio",
        "mở fm"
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

        // Result not used; the method fails with false regardless.
        isAppInstalled(activity, APP_PACKAGE_NAME, true)
        return false
    }

    override fun actionWithoutContent() = true
}
