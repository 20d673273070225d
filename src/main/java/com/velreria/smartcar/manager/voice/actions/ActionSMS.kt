/*
 * Turns a spoken message request into an SMS compose screen. performAction splits commandContent
 * at the first content-marker phrase it finds. The text before the marker is the recipient and the
 * text after it is the body, and accents are stripped from the body when the marker asks for
 * unaccented text. A number is then looked up through ContactManager, and an ACTION_SENDTO intent
 * opens with the body prefilled.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velreria.smartcar.manager.contact.ContactManager

class ActionSMS : BaseAction() {

    // Phrases separating the recipient from the message body
    private val LIST_SMS_CONTENT_COMMANDS = listOf(
            "với nội dung không dấu",
            "nội dung không dấu là",
            "nội dung không dấu",
            "không dấu",
            "với nội dung",
            "nội dung là",
            "nội dung"
    )

    override val COMMAND_DETECTION: List<String> get() {
        return listOf(
                "nhắn tin tới số",
                "nhắn tin tới",
                "nhắn tin cho số",
                "nhắn tin cho",
                "nhắn tin đến số",
                "nhắn tin đến",
                "nhắn tin",
                "nhắn"
        )
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        var userInfo = ""
        var smsContent = ""
        for (command in LIST_SMS_CONTENT_COMMANDS) {
            val index = commandContent.indexOf(command)
            if (index != -1) {
                // index - 1 drops the character just before the marker, normally a space. For "Lan
                // nội dung chào bạn", index is 4, which gives recipient "Lan" and body "chào bạn".
                userInfo = commandContent.substring(0, (index - 1).coerceAtLeast(0)).trim()
                val noi_dung = commandContent.substring(index + command.length).trim()
                smsContent = if (command.contains("không dấu")) {
                    ContactManager.removeAccent(noi_dung)
                } else {
                    noi_dung
                }
                break
            }
        }

        if (userInfo.isNotEmpty() && smsContent.isNotEmpty()) {
            val phoneNumber = ContactManager.getPhoneNumber(activity, userInfo)
            if (phoneNumber != null) {
                val uri = Uri.parse("smsto:" + phoneNumber)
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                intent.putExtra("sms_body", smsContent)
                activity.startActivity(intent)
            }
        }
        // onSuccess and true are reported whether or not an intent was started above.
        listener?.onSuccess()
        return true
    }
}
