/*
 * Maps a recognized voice sentence to the action that will handle it. A fixed list of action
 * objects, built once, is asked in order through each action's detectAction. The first non-null
 * result is returned, and null means no action claimed the command. detectCommand is the public
 * entry point, while isActivated is a separate check that reads two preference flags.
 */
package com.velreria.smartcar.manager.voice

import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.manager.voice.actions.ActionCall
import com.velreria.smartcar.manager.voice.actions.ActionCallBluetooth
import com.velreria.smartcar.manager.voice.actions.ActionExitApp
import com.velreria.smartcar.manager.voice.actions.ActionGoogleMap
import com.velreria.smartcar.manager.voice.actions.ActionHello
import com.velreria.smartcar.manager.voice.actions.ActionNavitel
import com.velreria.smartcar.manager.voice.actions.ActionNhacCuaTui
import com.velreria.smartcar.manager.voice.actions.ActionSMS
import com.velreria.smartcar.manager.voice.actions.ActionSpotify
import com.velreria.smartcar.manager.voice.actions.ActionTV
import com.velreria.smartcar.manager.voice.actions.ActionVietMap
import com.velreria.smartcar.manager.voice.actions.ActionWhatCanYouDo
import com.velreria.smartcar.manager.voice.actions.ActionWhatYourName
import com.velreria.smartcar.manager.voice.actions.ActionYoutube
import com.velreria.smartcar.manager.voice.actions.ActionZing
import com.velreria.smartcar.manager.voice.actions.BaseAction
import com.velreria.smartcar.manager.voice.actions.ask.ActionWhere
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenCamera
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenCamera360
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenFPTPlay
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenGoogleMap
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenMusic
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenNavitel
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenNhacCuaTui
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenRadio
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenSpotify
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenVTVGo
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenVideo
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenVietMap
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenYoutube
import com.velreria.smartcar.manager.voice.actions.openapp.ActionOpenZing
import com.velreria.smartcar.manager.voice.actions.setting.ActionSettingSound
import com.velreria.smartcar.manager.voice.actions.setting.ActionWifiHotSpot

object VoiceCommandManager {
    /**
     * Order decides priority, because the search stops at the first match. Open-app actions come
     * before the navigation and media actions for the same apps. ActionCallBluetooth sits before
     * ActionCall, which has identical command phrases. ActionExitApp is asked last. Moving an
     * entry can change which action a sentence reaches.
     */
    private val listActions = listOf(
            ActionOpenFPTPlay(),
            ActionOpenVTVGo(),
            ActionTV(),
            // Open App Google Map
            ActionOpenGoogleMap(),
            // Open App Navitel
            ActionOpenNavitel(),
            // Open App VietMap
            ActionOpenVietMap(),
            // Open App Youtube
            ActionOpenYoutube(),
            // Open App Spotify
            ActionOpenSpotify(),
            // Open App Zing MP3
            ActionOpenZing(),
            // Open App Nhac Cua Tui
            ActionOpenNhacCuaTui(),
            // Open App Radio
            ActionOpenRadio(),
            // Open App Video
            ActionOpenVideo(),
            // Open App Music
            ActionOpenMusic(),
            // Open App Camera
            ActionOpenCamera(),
            // Open App Camera 360
            ActionOpenCamera360(),

            // Giải đáp
            ActionWhere(),
            ActionHello(),
            ActionWhatCanYouDo(),
            ActionWhatYourName(),

            // Cài đặt
            ActionSettingSound(),
            ActionWifiHotSpot(),

            // Gọi điện
            ActionCallBluetooth(),
            ActionCall(),
            ActionSMS(),

            // Điều hướng
            ActionVietMap(),
            ActionNavitel(),
            ActionGoogleMap(),
            ActionZing(),
            ActionNhacCuaTui(),
            ActionSpotify(),
            ActionYoutube(),
            ActionExitApp()
    )

    /**
     * Returns the object that detectAction gives back. Actions after the first match are never
     * asked, and when none answers, every entry has been tried before null is returned.
     */
    private fun getAction(voiceCommand: String): BaseAction? {
        listActions.forEach {
            val action = it.detectAction(voiceCommand)
            if (action != null) return action
        }

        return null
    }

    /**
     * Public wrapper over getAction. It does not consult isActivated, so commands are matched
     * whatever the activation state.
     */
    fun detectCommand(voiceCommand: String): BaseAction? {
        return getAction(voiceCommand)
    }

    /**
     * True when AppPreferences reports either an activated device or a trial app. Both flags are
     * read on every call and not cached here.
     */
    fun isActivated(): Boolean = AppPreferences.isDeviceActivated() || AppPreferences.isTrialApp()
}
