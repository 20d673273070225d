/*
 * Matches a spoken command against a subclass's command phrases and optional keywords. It also
 * gives subclasses helpers to find installed apps, launch them and talk back through the host
 * activity. detectAction must run first, because it stores the normalized command and the matched
 * phrase in the lateinit fields that getKeyword, isContainKeyword and commandContent read; calling
 * those earlier throws. The UI helpers cast the activity to MainActivity, so they only work when
 * called with that activity.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.velreria.smartcar.activities.MainActivity
import com.velreria.smartcar.utils.SystemUtils
import java.util.Locale

abstract class BaseAction {
    open val COMMAND_DETECTION: List<String> = arrayListOf<String>()
    open val KEYWORD_DETECTION: List<String> = arrayListOf<String>()
    open val APP_PACKAGE_NAME = ""
    open val OTHER_APP_PACKAGE_NAMES: List<String> = arrayListOf<String>()

    abstract fun performAction(activity: Activity, listener: ActionResultListener?): Boolean

    open val mainAppPackageName: String get() = APP_PACKAGE_NAME

    /**
     * Checks mainAppPackageName first, then OTHER_APP_PACKAGE_NAMES in list order, and returns
     * null when none is installed.
     */
    open fun getInstalledAppPackageName(activity: Activity): String? {
        if (SystemUtils.isAppInstalled(activity, mainAppPackageName))
            return mainAppPackageName
        for (otherApp in OTHER_APP_PACKAGE_NAMES) {
            if (SystemUtils.isAppInstalled(activity, otherApp))
                return otherApp
        }
        return null
    }

    open fun detectAction(voiceCommand: String): BaseAction? {
        // Trimming and lowercasing mean COMMAND_DETECTION phrases must be written in lowercase to
        // ever match.
        val newVoiceCommand = voiceCommand.trim().lowercase(Locale.getDefault())
        // The first matching phrase in list order wins, so under prefix matching a shorter phrase
        // listed earlier takes precedence over a longer one that starts with it.
        val matchedCommand = COMMAND_DETECTION.firstOrNull { command ->
            return@firstOrNull if (actionWithoutContent()) {
                newVoiceCommand == command
            } else {
                newVoiceCommand.startsWith(command)
            }
        }
        if (matchedCommand != null) {
            this.voiceCommand = newVoiceCommand
            this.matchedCommand = matchedCommand
            // When keywords are defined, the match is kept only if the phrase itself holds a
            // keyword or the command ends with one. The fields above are overwritten even when
            // null is returned.
            if (KEYWORD_DETECTION.isEmpty() || isContainKeyword() || getKeyword() != null)
                return this
            return null
        }
        return null
    }

    /**
     * Returns the first keyword in list order that ends the stored full command.
     */
    open fun getKeyword(): String? {
        KEYWORD_DETECTION.forEach { keyword ->
            if (voiceCommand.endsWith(keyword))
                return keyword
        }
        return null
    }

    /**
     * Looks only in the matched phrase, not the whole command.
     */
    open fun isContainKeyword(): Boolean {
        KEYWORD_DETECTION.forEach { keyword ->
            if (matchedCommand.contains(keyword))
                return true
        }
        return false
    }

    // Text after the matched command; a trailing keyword not part of the command is cut off.
    internal val commandContent: String get() {
        // The whole remainder is returned when there is no trailing keyword to strip.
        if (KEYWORD_DETECTION.isEmpty()
            || isContainKeyword()
            || getKeyword() == null
        ) {
            return voiceCommand.substring(matchedCommand.length).trim()
        } else {
            val keyword = getKeyword()!!
            val remainingContent = voiceCommand.substring(matchedCommand.length).trim()
            // For remainder "abc xyz" and keyword "xyz", the index is 4 and substring(0, 4) trims
            // to "abc".
            val keywordIndex = remainingContent.lastIndexOf(keyword)
            return remainingContent.substring(0, keywordIndex).trim()
        }
    }

    /**
     * Returns true when the app is installed. Otherwise it shows an error or an install prompt,
     * unless isSilent is set, and returns false.
     */
    fun isAppInstalled(
        activity: Activity,
        packageName: String = mainAppPackageName,
        showErrorOnly: Boolean = false,
        isSilent: Boolean = false
    ): Boolean {
        if (SystemUtils.isAppInstalled(activity, packageName)) {
            return true
        } else {
            if (isSilent) return false
            if (showErrorOnly) {
                showErrorMessage(
                    activity,
                    "Ứng dụng không tồn tại!"
                )
            } else {
                showInstallApp(
                    activity,
                    "Vui lòng cài đặt ứng dụng!",
                    packageName = packageName,
                )
            }
            return false
        }
    }

    fun openApp(activity: Activity, packageName: String = mainAppPackageName) {
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
        activity.startActivity(intent)
    }

    fun openActivity(activity: Activity, packageName: String, activityName: String) {
        // An explicit ACTION_MAIN intent starts the named activity of the package directly.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.component = ComponentName(
            packageName, activityName
        )
        activity.startActivity(intent)
    }

    open fun showInstallApp(activity: Activity, text: String, packageName: String = mainAppPackageName) {
        (activity as MainActivity).showInstallApp(text, packageName)
    }

    open fun showErrorMessage(activity: Activity, text: String) {
        (activity as MainActivity).showErrorMessage(text)
    }

    fun say(activity: Activity, text: String, forceSay: Boolean = false) {
        (activity as MainActivity).say(text, forceSay)
    }

    open fun actionWithoutContent() = false

    lateinit var voiceCommand: String

    lateinit var matchedCommand: String

    interface ActionResultListener {
        fun onSuccess()

        fun onError(error: String)
    }
}
