package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

/**
 * Opens a video-sharing app from a primary package and two fallbacks. performAction launches the
 * installed package the base class returns and notifies the listener; if none is found it checks
 * OTHER_APP_PACKAGE_NAMES[1] and returns false.
 */
class ActionOpenYoutube : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.lara.android.youtube"

    /**
     * At least two entries must remain, because performAction reads index 1, which is
     * com.google.android.youtube; with fewer it would throw IndexOutOfBoundsException.
     */
    override val OTHER_APP_PACKAGE_NAMES: List<String>
        get() = listOf(
            "com.vanced.android.youtube",
            "com.google.android.youtube"
        )

    override val COMMAND_DETECTION = listOf(
        "mở ứng dụng youtube",
        "mở youtube"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val installedAppPackageName = getInstalledAppPackageName(activity)
        if (installedAppPackageName != null) {
            openApp(activity, installedAppPackageName)
            listener?.onSuccess()
            return true
        }

        // Unlike the other fallback actions, this check targets the last fallback and passes no
        // third argument; its result is ignored.
        isAppInstalled(activity, OTHER_APP_PACKAGE_NAMES[1])
        return false
    }

    override fun actionWithoutContent() = true
}
