/*
 * Runs the app once through its screens, with Phone as the host configured from system properties,
 * and writes a plain-text report of each step at the end. Without say it describes the launch and
 * register screens and, given key, submits that key. With say it grants the trial and permissions,
 * launches the main screen and feeds each |-separated phrase, where (tap) clicks the content view
 * instead. describe reports only what is new since the previous step.
 */
package com.velreria.smartcar.host

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.velreria.smartcar.R
import com.velreria.smartcar.activities.RegisterActivity
import com.velreria.smartcar.data.AppPreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The README's start command, not a test: runs the launcher activity in its host, Robolectric, as a
 * phone would, and writes what the user meets to target/start.txt. Options are system properties:
 * key, say, apps, contacts, fix and norecognizer (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val report = StringBuilder()
    /**
     * These are counts of spoken texts, broadcasts and toasts already reported, so each describe
     * lists only those that came after the previous step.
     */
    private var spokenSeen = 0
    private var broadcastsSeen = 0
    private var toastsSeen = 0

    @Test
    fun start() {
        // Any value of norecognizer, even an empty one, leaves out the recognition service.
        Phone.boot(recognizer = System.getProperty("norecognizer") == null)
        option("apps")?.let { Phone.install(*it.split(",").map(String::trim).toTypedArray()) }
        // contacts takes comma-separated name=number pairs, e.g. "nam=0901234567, an=0902" gives
        // two rows. An entry without = gives the whole entry as both name and number.
        option("contacts")?.let { contacts ->
            Phone.contacts(*contacts.split(",").map { it.substringBefore("=").trim() to it.substringAfter("=").trim() }.toTypedArray())
        }
        option("fix")?.let {
            // fix is lat,lng=address, e.g. "21.02,105.85=Hà Nội". A part that is not a number
            // throws, and any numbers past the first two are dropped.
            val (latitude, longitude) = it.substringBefore("=").split(",").map(String::toDouble)
            Phone.fix(latitude, longitude, it.substringAfter("="))
        }
        val phrases = System.getProperty("say")
        if (phrases == null) {
            val main = Phone.launch()
            // With no activity passed, settle runs queued work but never delivers a fix or moves a
            // task back.
            Phone.settle(0)
            describe(main, "start")
            val register = Robolectric.buildActivity(RegisterActivity::class.java, Intent(Phone.app, RegisterActivity::class.java)).setup().get()
            describe(register, "screen")
            System.getProperty("key")?.let { key ->
                register.findViewById<EditText>(R.id.edtLicense).setText(key)
                register.findViewById<View>(R.id.btnActivate).performClick()
                // LicenceGateTest shows the activation result landing at the 5000 ms mark.
                Phone.settle(5000)
                describe(register, "activate \"$key\"")
            }
        } else {
            // Behind the gate, as a granted trial would be: the start's own call, never the app's
            AppPreferences.setTrialApp(true)
            Phone.grantPermissions()
            val main = Phone.launch()
            Phone.settle(0)
            describe(main, "start")
            for (phrase in phrases.split("|").map(String::trim)) {
                if (phrase == "(tap)") {
                    main.findViewById<View>(R.id.contentView).performClick()
                    Phone.settle(0, main)
                    describe(main, "tap")
                } else if (Phone.hear(main, phrase)) {
                    describe(main, "heard \"$phrase\"")
                } else {
                    describe(main, "said \"$phrase\"")
                    report.append("  nothing heard: the app was not listening\n")
                }
            }
        }
        // The path is relative to the run's working directory, and writeText does not create a
        // missing target directory.
        File("target/start.txt").writeText(report.toString())
    }

    private fun option(name: String) = System.getProperty(name)?.takeIf { it.isNotBlank() }

    private fun describe(activity: Activity, step: String) {
        report.append("== $step\n${activity.javaClass.simpleName}")
        if (activity.isFinishing) report.append(" (finished)")
        if (shadowOf(activity).isTaskMovedToBack) report.append(" (moved to the back)")
        report.append("\n")
        texts(activity.window.decorView)
        Phone.spoken().drop(spokenSeen).forEach { report.append("  spoken: $it\n") }
        spokenSeen = Phone.spoken().size
        // Every started activity is drained, since nextStartedActivity removes each one it
        // returns.
        while (true) {
            val intent = shadowOf(Phone.app).nextStartedActivity ?: break
            report.append("  started: ${describe(intent)}\n")
        }
        val broadcasts = shadowOf(Phone.app).broadcastIntents
        broadcasts.drop(broadcastsSeen).forEach { report.append("  broadcast: ${describe(it)}\n") }
        broadcastsSeen = broadcasts.size
        // Only the latest toast's text is reported, even when several appeared since the last
        // step.
        if (ShadowToast.shownToastCount() > toastsSeen) report.append("  toast: ${ShadowToast.getTextOfLatestToast()}\n")
        toastsSeen = ShadowToast.shownToastCount()
        // A dialog that stays open is reported again at every later step.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            report.append("  dialog:\n")
            texts(dialog.window!!.decorView, "    ")
        }
    }

    private fun texts(view: View, indent: String = "  ") {
        // A hidden view hides its whole subtree, since returning here skips the children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) report.append("$indent${view.text}\n")
        else if (view is EditText && view.hint != null) report.append("$indent[${view.hint}]\n")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), indent)
    }

    private fun describe(intent: Intent) = listOfNotNull(
        intent.action, intent.dataString, intent.`package`?.let { "package=$it" },
        intent.component?.let { "component=${it.flattenToShortString()}" },
        intent.extras?.let { extras -> extras.keySet().joinToString(prefix = "extras={", postfix = "}") { "$it=${extras.get(it)}" } }
    ).joinToString(" ")
}
