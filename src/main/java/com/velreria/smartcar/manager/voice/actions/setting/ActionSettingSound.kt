/*
 * Voice action that turns spoken replies on or off based on the matched phrase, stores the setting
 * and then announces the change.
 */
package com.velreria.smartcar.manager.voice.actions.setting

import android.app.Activity

import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.manager.voice.actions.BaseAction

class ActionSettingSound : BaseAction() {

    override val COMMAND_DETECTION: List<String> get() {
        return listOf(
            "tắt giọng nói", "tắt âm thanh", "tắt tiếng",
            "bật giọng nói", "bật âm thanh", "bật tiếng"
        )
    }

    override fun actionWithoutContent(): Boolean {
        return true
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Only the three phrases that begin with "bật" enable sound; "tắt tiếng", for example,
        // stores false and the reply becomes "đã tắt tiếng".
        AppPreferences.setSoundEnable(matchedCommand.startsWith("bật"))
        say(activity, "đã $matchedCommand", true)
        return false
    }
}
