/*
 * Plays a spoken search on YouTube. performAction accepts any of three package names, runs
 * YoutubeConnector.search on a new thread, and passes the returned string as a video ID to
 * startYoutube. startYoutube builds a watch URL and pins it to the package chosen by
 * getInstalledAppPackageName.
 */
package com.velreria.smartcar.manager.voice.actions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velreria.smartcar.manager.voice.utils.YoutubeConnector
import com.velreria.smartcar.utils.SystemUtils

class ActionYoutube : BaseAction() {

    override val COMMAND_DETECTION = listOf(
        "mở bài hát", "mở bài", "mở video", "mở phim", "mở nhạc",
        "nghe bài hát", "nghe bài", "nghe video", "nghe nhạc", "nghe",
        "xem bài hát", "xem bài", "xem video", "xem phim", "xem"
    )

    override val APP_PACKAGE_NAME = "com.google.android.youtube"
    val APP_PACKAGE_NAME_YOUTUBE_HACKED1 = "com.vanced.android.youtube"
    val APP_PACKAGE_NAME_YOUTUBE_HACKED2 = "com.lara.android.youtube"

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        if (!SystemUtils.isAppInstalled(activity, mainAppPackageName)
            && !SystemUtils.isAppInstalled(activity, APP_PACKAGE_NAME_YOUTUBE_HACKED1)
            && !SystemUtils.isAppInstalled(activity, APP_PACKAGE_NAME_YOUTUBE_HACKED2)
        ) {
            // Called only for its side effect when no package is present; its result is ignored
            // and false is returned.
            isAppInstalled(activity)
            return false
        }
        val keywords = commandContent
        val thread: Thread = @SuppressLint("StaticFieldLeak")
        // The search runs on its own thread, so performAction returns true before any result
        // exists.
        object : Thread() {
            override fun run() {
                val data: String? = YoutubeConnector().search(keywords)
                // A null search result ends the thread without calling the listener, so the caller
                // hears neither success nor error.
                if (data != null) {
                    startYoutube(activity, data)
                    listener?.onSuccess()
                }
            }
        }
        thread.start()
        return true
    }

    override fun getInstalledAppPackageName(activity: Activity): String? {
        // The priority order is HACKED1, then HACKED2, then mainAppPackageName, with null if none
        // is installed.
        if (SystemUtils.isAppInstalled(activity, APP_PACKAGE_NAME_YOUTUBE_HACKED1))
            return APP_PACKAGE_NAME_YOUTUBE_HACKED1
        return if (SystemUtils.isAppInstalled(activity, APP_PACKAGE_NAME_YOUTUBE_HACKED2))
            APP_PACKAGE_NAME_YOUTUBE_HACKED2
        else
            if (SystemUtils.isAppInstalled(activity, mainAppPackageName))
                mainAppPackageName
            else null
    }

    private fun startYoutube(activity: Activity, videoID: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/watch?v=$videoID"))
        // If the package is null, setPackage(null) leaves the intent unrestricted, so any app that
        // handles the URL may open it.
        intent.setPackage(getInstalledAppPackageName(activity))
        activity.startActivityForResult(intent, 1234)
    }
}
