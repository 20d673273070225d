/*
 * Opens one navigation package for four Vietnamese phrases, checking installation first and
 * reporting success only after launching.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenNavitel : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.navitel"

    override val COMMAND_DETECTION = listOf(
        "mở ứng dụng dẫn đường",
        "mở dẫn đường",
        "mở ứng dụng navitel",
        "mở navitel"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // If not installed, returns false before openApp, so no launch and no callback happen.
        if (!isAppInstalled(activity)) return false

        openApp(activity)
        listener?.onSuccess()
        return true
    }

    override fun actionWithoutContent() = true

}
