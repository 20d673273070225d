/*
 * Launches one music package for four phrase variants, gated by isAppInstalled; success is
 * reported to the optional listener after openApp.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenNhacCuaTui : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "ht.nct"

    /**
     * Both "tui" and "tôi" spellings are listed so either recognised form matches.
     */
    override val COMMAND_DETECTION = listOf(
        "mở ứng dụng nhạc của tui",
        "mở ứng dụng nhạc của tôi",
        "mở nhạc của tôi",
        "mở nhạc của tui"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        if (!isAppInstalled(activity)) return false

        openApp(activity)
        listener?.onSuccess()
        return true
    }

    override fun actionWithoutContent() = true

}
