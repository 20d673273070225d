package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

/**
 * Opens one map package for six phrases that cover spaced, joined and accented spellings,
 * launching only after isAppInstalled succeeds.
 */
class ActionOpenVietMap : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.vietmap.s1OBU"

    /**
     * Spelling variants exist because recognised speech may produce any of these forms.
     */
    override val COMMAND_DETECTION = listOf(
        "mở viet map",
        "mở việt máp",
        "mở vietmap",
        "mở ứng dụng viet map",
        "mở ứng dụng việt máp",
        "mở ứng dụng vietmap"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Returns false with no launch when the check fails.
        if (!isAppInstalled(activity)) return false

        openApp(activity)
        listener?.onSuccess()
        return true
    }

    override fun actionWithoutContent() = true

}
