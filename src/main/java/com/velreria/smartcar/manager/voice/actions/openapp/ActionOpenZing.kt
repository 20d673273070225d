/*
 * Launches one music package for four phrases, gated by an install check, with success reported
 * only after openApp has been called.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenZing : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.zing.mp3"

    override val COMMAND_DETECTION = listOf(
        "mở ứng dụng zing",
        "mở ứng dụng zing mp3",
        "mở zing",
        "mở zing mp3"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // A missing package returns false before any launch or callback.
        if (!isAppInstalled(activity)) return false

        openApp(activity)
        listener?.onSuccess()
        return true
    }

    override fun actionWithoutContent() = true

}
