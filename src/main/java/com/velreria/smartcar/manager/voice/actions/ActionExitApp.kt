/*
 * Exit command that needs no content. It speaks a farewell through say, finishes the activity and
 * returns false.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity

open class ActionExitApp : BaseAction() {
    override val COMMAND_DETECTION: List<String>
        get() = listOf("thoát ứng dụng", "đóng ứng dụng", "tắt ứng dụng")

    override fun actionWithoutContent(): Boolean {
        return true
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        say(activity, "Xin chào, hẹn gặp lại")
        activity.finish()
        return false
    }
}
