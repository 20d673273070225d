package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

/**
 * Opens a video player from a primary package and three fallbacks. performAction opens the
 * installed package the base class picks; the shared media package gets an explicit video
 * activity, others open by package, then the listener is told of success.
 */
class ActionOpenVideo : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.tw.video"

    /**
     * com.spd.spdmedia is last here but second in ActionOpenMusic's list.
     */
    override val OTHER_APP_PACKAGE_NAMES: List<String>
        get() = listOf(
            "com.syu.video",
            "com.xl.videoplayer",
            "com.spd.spdmedia"
        )

    override val COMMAND_DETECTION = listOf(
        "mở video",
        "mở ứng dụng video",
        "mở ứng dụng xem video"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val installedAppPackageName = getInstalledAppPackageName(activity)
        if (installedAppPackageName != null) {
            // The same package also serves ActionOpenMusic, so naming VideoActivity is what routes
            // this command to video playback instead of the package's default screen.
            if (installedAppPackageName == "com.spd.spdmedia") {
                openActivity(activity, installedAppPackageName, "com.spd.spdmedia.VideoActivity")
            }
            else openApp(activity, installedAppPackageName)

            listener?.onSuccess()
            return true
        }

        // Outcome ignored; returns false.
        isAppInstalled(activity, APP_PACKAGE_NAME, true)
        return false
    }

    override fun actionWithoutContent() = true
}
