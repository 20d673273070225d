/*
 * Plays a spoken song request in the NhacCuaTui app by scraping the website's search page for a
 * matching link. performAction checks that the package in mainAppPackageName is installed and, if
 * so, hands commandContent to the search and returns true before any result exists; otherwise it
 * calls isAppInstalled and returns false. The search runs on a new thread, fetches the results
 * page with Jsoup and picks the first suitable anchor. That anchor's href is then opened through
 * an ACTION_VIEW intent limited to the app's package.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velreria.smartcar.utils.SystemUtils
import org.jsoup.Jsoup
import org.jsoup.select.Elements
import java.net.URLEncoder

class ActionNhacCuaTui : BaseAction() {

    /**
     * Longer phrases come before the shorter ones they start with, and the list ends with the bare
     * verb "nghe".
     */
    override val COMMAND_DETECTION: List<String> get() {
        return listOf(
                "mở bài hát",
                "mở bài",
                "mở nhạc",
                "nghe bài hát",
                "nghe bài",
                "nghe nhạc của tui",
                "nghe nhạc của tôi",
                "nghe nhạc",
                "nghe",
                "nhạc của tui",
                "nhạc của tôi"
        )
    }

    /**
     * Phrases that name this app as the target, ordered from the forms with "qua", "bằng" or
     * "trên" down to the bare app name.
     */
    override val KEYWORD_DETECTION: List<String> get() {
        return listOf(
                "qua nhạc của tui",
                "qua nhạc của tôi",
                "bằng nhạc của tui",
                "bằng nhạc của tôi",
                "trên nhạc của tui",
                "trên nhạc của tôi",
                "nhạc của tui",
                "nhạc của tôi"
        )
    }

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        val packageName = mainAppPackageName
        if (SystemUtils.isAppInstalled(activity, packageName)) {
            searchOnNhacCuaTui(activity, commandContent, listener)
            return true
        } else {
            isAppInstalled(activity)
            return false
        }
    }

    // Searches the site and opens the first result link that carries a key, a title and an href
    private fun searchOnNhacCuaTui(activity: Activity, content: String, listener: ActionResultListener?) {
        // The network fetch runs on a new thread, so this method returns at once and the listener
        // hears back only when a link matches.
        Thread(Runnable {
            try {
                // The query is URL-encoded as UTF-8 so that spaces and Vietnamese diacritics stay
                // intact in the search URL.
                val doc = Jsoup.connect("https://www.nhaccuatui.com/tim-kiem?q=" + URLEncoder.encode(content, "UTF-8")).get()
                val links: Elements = doc.select("a[href]")
                for (element in links) {
                    val key = element.attr("key")
                    if (key.isNotEmpty()) {
                        val title = element.attr("title")
                        if (title.isNotEmpty()) {
                            val href = element.attr("href")
                            if (href.isNotEmpty()) {
                                startNhacCuaTui(activity, element.attr("href"))
                                listener?.onSuccess()
                                // The loop stops at the first match. If no anchor qualifies or the
                                // fetch throws, the listener gets neither onSuccess nor onError.
                                return@Runnable
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    private fun startNhacCuaTui(activity: Activity, songURL: String) {
        val uri = Uri.parse(songURL)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage(mainAppPackageName)
        activity.startActivity(intent)
    }

    override val APP_PACKAGE_NAME: String get() {
        return "ht.nct"
    }
}
