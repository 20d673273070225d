/*
 * Opens a live TV channel in another app by matching the spoken command against a fixed table of
 * channel names. performAction trims and lowercases commandContent and looks it up in
 * LIST_CHANNELS. On a hit, it starts an explicit ACTION_VIEW intent carrying the channel's deep
 * link, then calls the listener.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import java.util.Locale

class ActionTV : BaseAction() {
    override val APP_PACKAGE_NAME: String
        get() = "com.fplay.activity"
    override val COMMAND_DETECTION: List<String>
        get() = listOf("mở kênh", "bật kênh", "kênh")
    /**
     * Keys are lowercase and must equal the whole normalized command. So "htv thể thao" matches
     * only with its space and accents exactly as written.
     */
    val LIST_CHANNELS: Map<String, String> = mapOf(
        "vtv1" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv1-hd?type=livetv&id=vtv1-hd",
        "vtv2" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv2-hd?type=livetv&id=vtv2-hd",
        "vtv3" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv3-hd?type=livetv&id=vtv3-hd",
        "vtv4" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv4-hd?type=livetv&id=vtv4-hd",
        "vtv5" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv5-hd?type=livetv&id=vtv5-hd",
        "vtv6" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv6-hd?type=livetv&id=vtv6-hd",
        "vtv7" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv7-hd?type=livetv&id=vtv7-hd",
        "vtv8" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv8-hd?type=livetv&id=vtv8-hd",
        "vtv9" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtv9-hd?type=livetv&id=vtv9-hd",
        "htv1" to
        "fptplay://fptplay.vn/xem-truyen-hinh/htv1?type=livetv&id=htv1",
        "htv2" to
        "fptplay://fptplay.vn/xem-truyen-hinh/htv2?type=livetv&id=htv2",
        "htv3" to
        "fptplay://fptplay.vn/xem-truyen-hinh/htv3?type=livetv&id=htv3",
        "htv4" to
        "fptplay://fptplay.vn/xem-truyen-hinh/htv4?type=livetv&id=htv4",
        "htv7" to
        "fptplay://fptplay.vn/xem-truyen-hinh/htv7-hd?type=livetv&id=htv7-hd",
        "htv9" to
        "fptplay://fptplay.vn/xem-truyen-hinh/htv9?type=livetv&id=htv9-hd",
        "htv thể thao" to
        "fptplay://fptplay.vn/xem-truyen-hinh/htvc-the-thao?type=livetv&id=htvc-the-thao",
        "vtc1" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc1?type=livetv&id=vtc1",
        "vtc2" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc2?type=livetv&id=vtc2",
        "vtc3" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc3-hd?type=livetv&id=vtc3-hd",
        "vtc6" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc6?type=livetv&id=vtc6",
        "vtc8" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc8?type=livetv&id=vtc8",
        "vtc9" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc9?type=livetv&id=vtc9",
        "vtc10" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc10?type=livetv&id=vtc10",
        "vtc12" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc12?type=livetv&id=vtc12",
        "vtc13" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc13-hd?type=livetv&id=vtc13-hd",
        "vtc14" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc14-hd?type=livetv&id=vtc14-hd",
        "vtc16" to
        "fptplay://fptplay.vn/xem-truyen-hinh/vtc16?type=livetv&id=vtc16"
    )

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Returns false only when the target app is missing; every other path returns true.
        if (!isAppInstalled(activity)) return false
        val command = commandContent
        // Example: a command of " VTV3 " becomes "vtv3", which is a key. The same normalization is
        // repeated on the next line for the lookup. Lowercasing uses the device's default locale.
        if (LIST_CHANNELS.containsKey(command.trim().lowercase(Locale.getDefault()))) {
            val url = LIST_CHANNELS[command.trim().lowercase(Locale.getDefault())]
            val fp = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Naming the component sends the intent straight to that activity inside
            // mainAppPackageName, instead of to any handler of the URI scheme.
            fp.component = ComponentName(
                mainAppPackageName,
                "com.fplay.activity.ui.welcome.WelcomeActivity"
            )
            fp.setPackage(mainAppPackageName)
            fp.addCategory(Intent.CATEGORY_BROWSABLE)
            // Lets the target run in a task of its own rather than on this activity's back stack.
            fp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If no such activity exists, startActivity throws ActivityNotFoundException, which is
            // not caught here.
            activity.startActivity(fp)
            if (listener != null) {
                listener.onSuccess()
            }
        }
        // An unknown channel name still returns true, without starting anything or calling the
        // listener.
        return true
    }
}
