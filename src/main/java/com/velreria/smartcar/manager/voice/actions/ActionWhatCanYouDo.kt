/*
 * Answers a question about the assistant's abilities by speaking a fixed Vietnamese summary of
 * supported features.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity

open class ActionWhatCanYouDo : BaseAction() {

    override val COMMAND_DETECTION = listOf(
        "bạn có thể làm được gì",
        "bạn có thể làm được những gì",
        "bạn có thể làm gì",
        "bạn làm được những gì",
        "bạn làm được gì"
    )

    override fun actionWithoutContent(): Boolean {
        return true
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val text = "xin chào, tôi có thể giúp bạn tìm đường đi qua Google Map hoặc Navitel. Gọi điện và nhắn tin tới số trong danh bạ. Mở bài hát qua Youtube hoặc Spotify. Ngoài ra còn rất nhiều tính năng khác."
        say(activity, text)
        // Returns false after speaking and never calls the listener, unlike actions that return
        // true once asynchronous work has started.
        return false
    }
}
