/*
 * Greeting command that needs no content. It matches phrases such as "xin chào" or "hello", speaks
 * a fixed reply and returns false.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity

open class ActionHello : BaseAction() {
    override val COMMAND_DETECTION: List<String>
        get() = listOf("xin chào", "chào bạn", "chào", "hi", "hello")

    override fun actionWithoutContent(): Boolean {
        return true
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        say(activity, "xin chào, tôi có thể giúp gì cho bạn")
        return false
    }
}
