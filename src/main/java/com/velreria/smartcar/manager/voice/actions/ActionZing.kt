/*
 * Plays a spoken song in Zing MP3. performAction checks that the app is installed, then
 * searchOnZing sends the keywords through ActionService.zingSearchSongByName with a Retrofit
 * callback. The first song ID in the JSON reply becomes a song-page URL, which startZing opens
 * inside the app's package. true is returned once the request is queued, and the listener hears
 * only about success.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velreria.smartcar.services.ActionService
import com.velreria.smartcar.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActionZing : BaseAction() {

    /**
     * Several phrases here, such as "mở bài hát" and "nghe", also appear in ActionYoutube's list.
     */
    override val COMMAND_DETECTION = listOf(
        "mở bài hát", "mở bài", "mở nhạc",
        "nghe bài hát", "nghe bài", "nghe nhạc", "nghe zing mp3", "nghe zing", "nghe ding mp3", "nghe ding", "nghe", "zing", "dinh"
    )

    override val KEYWORD_DETECTION = listOf(
        "qua dinh", "qua dinh mp3", "dinh mp3", "dinh", "qua zing", "qua zing mp3", "zing mp3", "zing",
        "bằng dinh", "bằng dinh mp3", "bằng zing", "bằng zing mp3", "trên dinh", "trên dinh mp3", "trên zing", "trên zing mp3"
    )

    override val APP_PACKAGE_NAME = "com.zing.mp3"

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        if (!SystemUtils.isAppInstalled(activity, mainAppPackageName)) {
            isAppInstalled(activity)
            return false
        }
        val keywords = commandContent
        searchOnZing(activity, keywords, listener)
        return true
    }

    private fun searchOnZing(activity: Activity, keywords: String, listener: ActionResultListener?) {
        ActionService.zingSearchSongByName(keywords, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body: ResponseBody? = response.body()
                // ResponseBody.string() reads and consumes the stream, so the body can be read
                // only once. An unsuccessful response has a null body and is silently dropped.
                val responseData: String? = body?.string()
                if (responseData != null) {
                    try {
                        // For {"data":[{"song":[{"id":"X"}]}]} this yields "X". A missing key
                        // makes optJSONArray return null and the next call throws. An empty array
                        // makes getJSONObject(0) throw. Both are caught below.
                        val songID: String = JSONObject(responseData).optJSONArray("data")
                            .getJSONObject(0).optJSONArray("song")
                            .getJSONObject(0).getString("id")
                        startZing(activity, songID)
                        listener?.onSuccess()
                    } catch (e: Exception) {
                        // A parse failure is only logged; the listener is not told about the
                        // error.
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network failures are likewise only logged, with no listener callback.
                t.printStackTrace()
            }
        })
    }

    private fun startZing(activity: Activity, songID: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://mp3.zing.vn/bai-hat/$songID.html"))
        intent.setPackage(this.mainAppPackageName)
        activity.startActivity(intent)
    }
}
