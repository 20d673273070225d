// Stand-in for Spotify's App Remote SDK, which no registry here serves. The Spotify app is a host
// program: this connects when com.spotify.music is installed and keeps the player's track and
// paused state for the calls the app makes; no music plays.
package com.spotify.android.appremote.api

import android.content.Context
import android.content.pm.PackageManager

class ConnectionParams private constructor(val clientId: String, val redirectUri: String?, val showAuthView: Boolean) {
    class Builder(private val clientId: String) {
        private var redirectUri: String? = null
        private var showAuthView = false

        fun setRedirectUri(redirectUri: String) = apply { this.redirectUri = redirectUri }

        fun showAuthView(showAuthView: Boolean) = apply { this.showAuthView = showAuthView }

        fun build() = ConnectionParams(clientId, redirectUri, showAuthView)
    }
}

interface Connector {
    interface ConnectionListener {
        fun onConnected(spotifyAppRemote: SpotifyAppRemote)

        fun onFailure(error: Throwable)
    }
}

class PlayerState(val trackUri: String?, val isPaused: Boolean)

fun interface ResultCallback<T> {
    fun onResult(data: T)
}

class CallResult<T>(private val data: T) {
    fun setResultCallback(callback: ResultCallback<T>): CallResult<T> {
        // The callback runs at once, inside this call, with the stored state, whereas the Spotify
        // SDK delivers results later, asynchronously.
        callback.onResult(data)
        return this
    }
}

class PlayerApi internal constructor(private val remote: SpotifyAppRemote) {
    private var trackUri: String? = null
    private var paused = true

    val playerState: CallResult<PlayerState>
        get() = CallResult(PlayerState(trackUri, paused))

    fun play(uri: String) = control {
        trackUri = uri
        paused = false
    }

    fun resume() = control { paused = false }

    fun pause() = control { paused = true }

    fun skipNext() = control { paused = false }

    fun skipPrevious() = control { paused = false }

    private fun control(change: () -> Unit) {
        if (remote.isConnected) change()
    }
}

class SpotifyAppRemote private constructor() {
    var isConnected = true
        private set
    val playerApi = PlayerApi(this)

    companion object {
        private const val SPOTIFY_PACKAGE = "com.spotify.music"

        @JvmStatic
        fun connect(context: Context, params: ConnectionParams, listener: Connector.ConnectionListener) {
            try {
                context.packageManager.getPackageInfo(SPOTIFY_PACKAGE, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                listener.onFailure(e)
                return
            }
            // Connecting here succeeds synchronously whenever the package is installed, whereas
            // the real SDK binds to the Spotify app and reports through the listener later.
            listener.onConnected(SpotifyAppRemote())
        }

        @JvmStatic
        fun disconnect(spotifyAppRemote: SpotifyAppRemote?) {
            spotifyAppRemote?.isConnected = false
        }
    }
}
