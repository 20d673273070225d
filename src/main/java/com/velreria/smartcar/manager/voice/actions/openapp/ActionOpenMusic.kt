/*
 * Opens a music player from a primary package and three fallbacks. performAction takes the
 * installed package the base class finds; one shared media package needs an explicit activity, the
 * rest open by package, and the listener hears success.
 */
package com.velreria.smartcar.manager.voice.actions.openapp

import android.app.Activity

import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionOpenMusic : BaseAction() {

    override val APP_PACKAGE_NAME: String
        get() = "com.tw.music"

    /**
     * com.spd.spdmedia here is also listed by ActionOpenVideo, which targets a different activity
     * in it.
     */
    override val OTHER_APP_PACKAGE_NAMES: List<String>
        get() = listOf(
            "com.syu.music",
            "com.spd.spdmedia",
            "com.xl.musicplayer"
        )

    override val COMMAND_DETECTION = listOf(
        "mở music",
        "mở ứng dụng music",
        "mở ứng dụng nhạc",
        "mở ứng dụng nghe nhạc"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val installedAppPackageName = getInstalledAppPackageName(activity)
        if (installedAppPackageName != null) {
            // This package hosts both music and video screens, so launching by package alone would
            // not pick the music one; openActivity names the class directly.
            if (installedAppPackageName == "com.spd.spdmedia") {
                openActivity(activity, installedAppPackageName, "com.spd.spdmedia.MusicActivity")
            }
            else openApp(activity, installedAppPackageName)

            listener?.onSuccess()
            return true
        }

        // Ignored result; false is returned without notifying the listener.
        isAppInstalled(activity, APP_PACKAGE_NAME, true)
        return false
    }

    override fun actionWithoutContent() = true
}
