/*
 * Plays a Spotify track, or controls current playback, from a voice command. performAction checks
 * that the Spotify app is installed, then getAccessToken posts a client-credentials token request.
 * Its callback either handles an exact player-control phrase through the existing app-remote
 * connection, or passes commandContent to getTrackURI, which searches the Web API for one track.
 * The found URI goes through openSpotifyTrack to start, which reconnects the app remote on the UI
 * thread and plays it. The token, the single tracked HTTP call and the app-remote connection are
 * fields shared across these steps.
 */
package com.velreria.smartcar.manager.voice.actions

import android.app.Activity
import android.util.Log
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ActionSpotify : BaseAction() {
    val CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID"
    val CLIENT_SECRET = "YOUR_SPOTIFY_CLIENT_SECRET"
    val REDIRECT_URI = "com.velreria.smartcar://callback"
    private val okHttpClient = OkHttpClient()
    /**
     * Only one HTTP request is tracked at a time. Both the token request and the search request
     * are stored here, and each new request cancels the one before it.
     */
    private var call: Call? = null
    /**
     * Set only in onConnected. The player methods use safe calls, so before any connection exists
     * they do nothing.
     */
    var mSpotifyAppRemote: SpotifyAppRemote? = null
    /**
     * Written by the token callback and sent as the bearer token by getTrackURI, which returns
     * early while it is still null.
     */
    private var accessToken: String? = null
    override val APP_PACKAGE_NAME: String
        get() = "com.spotify.music"

    override val COMMAND_DETECTION: List<String>
        get() = listOf(
            "spotify mở bài hát",
            "spotify mở bài",
            "spotify mở nhạc",
            "spotify mở",
            "spotify nghe bài hát",
            "spotify nghe bài",
            "spotify nghe nhạc",
            "spotify nghe",
            "nghe spotify bài hát",
            "nghe spotify bài",
            "nghe spotify",
            "mở spotify bài hát",
            "mở spotify bài",
            "mở spotify",
            "spotify",
            "mở bài hát",
            "mở bài",
            "mở nhạc",
            "mở",
            "nghe bài hát",
            "nghe bài",
            "nghe nhạc",
            "nghe"
        )

    override val KEYWORD_DETECTION: List<String>
        get() = listOf("bằng spotify", "trên spotify", "qua spotify", "spotify")
    val PLAYER_PLAY_DETECTION: List<String>
        get() = listOf("chơi tiếp", "play")
    val PLAYER_PAUSE_DETECTION: List<String>
        get() = listOf("tạm dừng", "dừng")
    val PLAYER_NEXT_DETECTION: List<String>
        get() = listOf("bài tiếp theo", "bài tiếp", "tiếp", "next")
    val PLAYER_PREVIOUS_DETECTION: List<String>
        get() = listOf("bài trước", "previous")

    override fun performAction(activity: Activity, listener: ActionResultListener?): Boolean {
        // Returning false here stops before any network request is made.
        if (!isAppInstalled(activity)) return false
        getAccessToken(activity, listener)
        // True only means the token request was queued. listener.onSuccess is called later, and
        // only after a track connection succeeds.
        return true
    }

    private fun openSpotifyTrack(activity: Activity, trackURI: String, listener: ActionResultListener?) {
        start(activity, trackURI, listener)
    }

    /***
     * Check xem user có muốn điều khiển nhạc hay không
     * @return true nếu có điều khiển nhạc, false nếu không
     */
    private fun checkPlayerControllerCommand(): Boolean {
        // Each list is compared by equality with the whole command, in the order play, pause,
        // next, previous. So "next" calls nextTrack, but "next song" matches nothing and falls
        // through to the search.
        val command = commandContent
        for (s in PLAYER_PLAY_DETECTION) {
            if (s == command) {
                playTrack()
                return true
            }
        }
        for (s in PLAYER_PAUSE_DETECTION) {
            if (s == command) {
                pauseTrack()
                return true
            }
        }
        for (s in PLAYER_NEXT_DETECTION) {
            if (s == command) {
                nextTrack()
                return true
            }
        }
        for (s in PLAYER_PREVIOUS_DETECTION) {
            if (s == command) {
                previousTrack()
                return true
            }
        }
        return false
    }

    fun playUri(uri: String) {
        mSpotifyAppRemote?.playerApi?.play("")
        mSpotifyAppRemote?.playerApi?.play(uri)
    }

    private fun start(
        activity: Activity,
        trackURI: String,
        listener: ActionResultListener?
    ) {
        // OkHttp runs enqueue callbacks on a worker thread, so the connection is started on the UI
        // thread.
        activity.runOnUiThread {
            // Start new connection
            SpotifyAppRemote.disconnect(mSpotifyAppRemote)
            SpotifyAppRemote.connect(
                activity,
                ConnectionParams
                    .Builder(CLIENT_ID)
                    .setRedirectUri(REDIRECT_URI)
                    .showAuthView(true)
                    .build(),
                object : Connector.ConnectionListener {
                    override fun onConnected(spotifyAppRemote: SpotifyAppRemote) {
                        // Stored before playing, so later play, pause, next and previous commands
                        // reuse this connection.
                        mSpotifyAppRemote = spotifyAppRemote
                        playUri(trackURI)
                        if (listener != null) {
                            listener.onSuccess()
                        }
                    }

                    override fun onFailure(error: Throwable) {
                        // Only disconnects; the listener is not called on this path.
                        stop()
                    }
                })
        }
    }

    fun stop() {
        SpotifyAppRemote.disconnect(mSpotifyAppRemote)
    }

    fun previousTrack() {
        mSpotifyAppRemote?.playerApi?.skipPrevious()
    }

    fun nextTrack() {
        mSpotifyAppRemote?.playerApi?.skipNext()
    }

    fun playTrack() {
        // playerState is fetched asynchronously. The callback resumes only when playback is
        // paused, so a play command while already playing does nothing.
        mSpotifyAppRemote?.playerApi?.playerState
            ?.setResultCallback { playerState ->
                // Resume playback if the current player state is paused
                if (playerState.isPaused) {
                    mSpotifyAppRemote?.playerApi?.resume()
                }
            }
    }

    fun pauseTrack() {
        // Mirrors playTrack: it pauses only when the fetched state reports that playback is
        // running.
        mSpotifyAppRemote?.playerApi?.playerState
            ?.setResultCallback { playerState ->
                // Pause playback if the current player state is playing
                if (playerState.isPaused == false) {
                    mSpotifyAppRemote?.playerApi?.pause()
                }
            }
    }

    fun getAccessToken(activity: Activity, listener: ActionResultListener?) {
        // Client-credentials grant: only the client id and secret are sent, with no user
        // authorization.
        val formBody: RequestBody = FormBody.Builder()
            .add("grant_type", "client_credentials")
            .add("client_id", CLIENT_ID)
            .add("client_secret", CLIENT_SECRET)
            .build()
        val request: Request = Request.Builder()
            .url("https://accounts.spotify.com/api/token")
            .post(formBody)
            .build()
        call?.cancel()
        call = okHttpClient.newCall(request)
        call!!.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.i("info", "Failed to fetch data: $e")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    // A body that is not valid JSON is caught below and only logged.
                    val json = JSONObject(response.body()?.string())
                    accessToken = json.optString("access_token")
                    // Player-control phrases are handled here, so they skip the track search.
                    if (checkPlayerControllerCommand()) {
                        return
                    }
                    getTrackURI(activity, listener)
                } catch (e: JSONException) {
                    Log.i("info", "Failed to parse data: $e")
                }
            }
        })
    }

    @Throws(UnsupportedEncodingException::class)
    fun getTrackURI(activity: Activity, listener: ActionResultListener?) {
        if (accessToken == null) return
        // The whole command is form-encoded into the query. Spaces become "+", and non-ASCII
        // letters become percent-encoded UTF-8 bytes.
        val query = URLEncoder.encode(commandContent, "utf-8")
        val request: Request = Request.Builder()
            .url( "https://api.spotify.com/v1/search?limit=1&type=track&q=$query")
            .addHeader("Authorization", "Bearer $accessToken")
            .build()
        call?.cancel()
        call = okHttpClient.newCall(request)
        call!!.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.i("info", "Failed to fetch data: $e")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    val jsonObject = JSONObject(response.body()?.string())
                    // A missing level of tracks.items[0] ends the callback silently, without
                    // calling the listener.
                    val tracksObj = jsonObject.optJSONObject("tracks") ?: return
                    val trackArr = tracksObj.optJSONArray("items") ?: return
                    val first = trackArr.optJSONObject(0) ?: return
                    // The uri field of the first item is passed on to be played through the app
                    // remote.
                    openSpotifyTrack(activity, first.optString("uri") ?: return, listener)
                } catch (e: JSONException) {
                    Log.i("info", "Failed to parse data: $e")
                }
            }
        })
    }
}
