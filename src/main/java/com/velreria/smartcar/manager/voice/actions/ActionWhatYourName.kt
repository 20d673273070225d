/*
 * Answers a question about the assistant's name or identity by speaking a fixed Vietnamese
 * introduction.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity

open class ActionWhatYourName : BaseAction() {

    override val COMMAND_DETECTION = listOf(
        "xin chào bạn tên là gì",
        "xin chào tên bạn là gì",
        "xin chào bạn là ai",
        "bạn tên là gì",
        "tên bạn là gì",
        "bạn là ai"
    )

    override fun actionWithoutContent(): Boolean {
        return true
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val text = "xin chào, tôi là trợ lý điều khiển bằng giọng nói. Tôi có thể giúp gì cho bạn?"
        say(activity, text)
        // The reply is spoken directly; the listener is never called and false is returned.
        return false
    }
}
