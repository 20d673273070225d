package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenRadio : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.tw.radio"

    override val OTHER_APP_PACKAGE_NAMES: List<String>
        get() = listOf(
            "com.syu.radio",
            "com.android.fmradio",
            "com.spd.spdradio"
        )

    override val COMMAND_DETECTION = listOf(
        "mở ứng dụng radio",
        "mở ứng dụng fm",
        "mở đài radio",
        "mở đài fm",
        "mở radio",
        "mở fm"
    )

    /**
     * Only the OTHER_APP_PACKAGE_NAMES entries are launched. APP_PACKAGE_NAME is never opened and
     * reaches only the check below.
     */
    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val otherAppPackageName = getInstalledAppPackageName(activity)
        if (otherAppPackageName != null) {
            openApp(activity, otherAppPackageName)
            listener?.onSuccess()
            return true
        }

        // The check's result is ignored, so this path always returns false without notifying the
        // listener.
        isAppInstalled(activity, APP_PACKAGE_NAME, true)
        return false
    }

    override fun actionWithoutContent() = true
}
