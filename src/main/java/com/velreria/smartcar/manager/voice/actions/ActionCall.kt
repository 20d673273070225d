/*
 * Handles call commands. commandContent is resolved to a number by ContactManager and dialed with
 * ACTION_CALL. The phrase list ends with the bare "gọi", its shortest form.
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

class ActionCall : BaseAction() {
    override val COMMAND_DETECTION: List<String>
        get() = listOf(
                "gọi tới số",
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
                "gọi"
        )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // The lookup and dial run one second later on this thread's looper, so performAction
        // returns true before anything is dialed.
        Handler().postDelayed({
            val contactName = commandContent.trim().lowercase()
            val phoneNumber = ContactManager.getPhoneNumber(activity, contactName)
            // Nothing is dialed if no number is found or CALL_PHONE is not granted. onSuccess is
            // still called in both cases.
            if (phoneNumber != null && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber))
                activity.startActivity(intent)
            }
            listener?.onSuccess()
        }, 1000)
        return true
    }
}
