/*
 * Voice action that switches the device's Wi-Fi hotspot on or off. performAction picks the target
 * state from the prefix of the matched phrase and passes it to a private helper, which looks up
 * setWifiApEnabled on the WifiManager class by reflection and invokes it.
 */
package com.velreria.smartcar.manager.voice.actions.setting

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

import com.velreria.smartcar.manager.voice.actions.BaseAction

import java.lang.reflect.Method

class ActionWifiHotSpot : BaseAction() {
    override val COMMAND_DETECTION: List<String> get() {
        return listOf(
            "chia sẻ wifi",
            "bật chia sẻ wifi",
            "mở chia sẻ wifi",
            "kích hoạt chia sẻ wifi",
            "tắt chia sẻ wifi",
            "dừng chia sẻ wifi"
        )
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Phrases starting with "tắt" or "dừng" turn the hotspot off; every other listed phrase,
        // including the bare "chia sẻ wifi", turns it on.
        if (matchedCommand.startsWith("tắt") || matchedCommand.startsWith("dừng")) {
            changeWifiHotSpotStatus(activity, false)
        } else {
            changeWifiHotSpotStatus(activity, true)
        }
        return true
    }

    override fun actionWithoutContent(): Boolean {
        return true
    }

    // Toggles the hotspot through the hidden WifiManager.setWifiApEnabled API
    private fun changeWifiHotSpotStatus(activity: Activity, status: Boolean) {
        try {
            val wifiManager =
                activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val netConfiguration = WifiConfiguration()
            netConfiguration.SSID = "MyDummySSID"
            // getDeclaredMethod searches only methods declared on the manager's runtime class, and
            // the Boolean parameter must be the primitive type to match the signature.
            val setWifiApEnabledMethod: Method = wifiManager::class.java.getDeclaredMethod(
                "setWifiApEnabled",
                WifiConfiguration::class.java,
                Boolean::class.javaPrimitiveType
            )
            setWifiApEnabledMethod.invoke(wifiManager, netConfiguration, status)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
