/*
 * Opens a single fixed package when a detected phrase matches, returning false with no listener
 * call if isAppInstalled reports it missing.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenFPTPlay : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.fplay.activity"

    override val COMMAND_DETECTION = listOf(
        "xem fpt play",
        "mở fpt play",
        "mở fpt"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Guard before launching, so onSuccess fires only after openApp has been called.
        if (!isAppInstalled(activity)) return false

        openApp(activity)
        listener?.onSuccess()
        return true
    }

    override fun actionWithoutContent() = true

}
