/*
 * Uses the same command phrases and the same dial path as ActionCall, plus a list of Bluetooth
 * keywords. The number is still resolved by ContactManager and placed with ACTION_CALL.
 */
package com.velreria.smartcar.manager.voice.actions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler

import androidx.core.app.ActivityCompat

import com.velreria.smartcar.manager.contact.ContactManager

class ActionCallBluetooth : BaseAction() {
    override val COMMAND_DETECTION: List<String>
        get() = listOf("gọi tới số",
                "gọi tới",
                "gọi số",
                "gọi điện cho số",
                "gọi điện cho",
                "gọi điện tới số",
                "gọi điện số",
                "gọi điện tới",
                "gọi điện đến số",
                "gọi điện đến",
                "gọi điện thoại cho",
                "gọi điện thoại tới số",
                "gọi điện thoại tới",
                "gọi điện thoại số",
                "gọi điện",
                "gọi cho số",
                "gọi cho",
                "gọi đến số",
                "gọi đến",
                "gọi")

    /**
     * Phrases naming Bluetooth, with the bare word "bluetooth" last. How they combine with the
     * command phrases during detection is decided in BaseAction.
     */
    override val KEYWORD_DETECTION: List<String>
        get() = listOf("qua bluetooth", "qua kết nối bluetooth", "bằng bluetooth",
                "bằng kết nối bluetooth", "bluetooth")

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Runs one second later on this thread's looper, by which time performAction has already
        // returned true.
        Handler().postDelayed({
            val contactName = commandContent.trim().lowercase()
            val phoneNumber = ContactManager.getPhoneNumber(activity, contactName)
            // As in ActionCall, a missing number or a missing CALL_PHONE permission skips the
            // call, and onSuccess still fires.
            if (phoneNumber != null && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber))
                activity.startActivity(intent)
            }
            listener?.onSuccess()
        }, 1000)
        return true
    }
}
