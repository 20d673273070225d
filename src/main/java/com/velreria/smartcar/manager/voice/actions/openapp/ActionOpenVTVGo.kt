package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

/**
 * Opens one TV streaming package for three phrases, including the generic "xem tivi", after
 * confirming it is installed.
 */
class ActionOpenVTVGo : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "vn.vtv.vtvgotv"

    override val COMMAND_DETECTION = listOf(
        "xem tivi",
        "mở vtv go",
        "mở vtvgo"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Missing package means false and no listener notification.
        if (!isAppInstalled(activity)) return false

        openApp(activity)
        listener?.onSuccess()
        return true
    }

    override fun actionWithoutContent() = true

}
