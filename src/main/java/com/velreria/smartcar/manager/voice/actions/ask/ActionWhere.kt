/*
 * Answers "where am I" style questions by asking MainActivity to look up the current address and
 * then reporting success. Because this action accepts trailing content, a command only needs to
 * start with one of the phrases.
 */
package com.velreria.smartcar.manager.voice.actions.ask

import android.app.Activity
import com.velreria.smartcar.activities.MainActivity
import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionWhere : BaseAction() {
    override val COMMAND_DETECTION: List<String> get() {
        return listOf("tôi đang ở đâu", "tao đang ở đâu",
            "bố đang ở đâu", "bố mày đang ở đâu",
            "đây là đâu", "đang ở đâu", "địa chỉ chỗ này là gì")
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        (activity as MainActivity).onActionAskAddress()
        listener?.onSuccess()
        // Success is reported unconditionally; the listener may be null.
        return true
    }
}
