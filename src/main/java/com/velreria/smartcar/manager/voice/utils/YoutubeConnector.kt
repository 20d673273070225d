/*
 * Wraps a YouTube Data API search that returns the video id of the top result for a phrase. The
 * constructor builds the client and one reusable search request, limited to videos and to the
 * videoId field. It sets the request's API key from remote config or the KEY default. search then
 * fills in the keywords and runs that same request; if the request was never created, search
 * returns null.
 */
package com.velreria.smartcar.manager.voice.utils

import android.util.Log

import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.youtube.YouTube
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.io.IOException

import kotlin.random.Random

import org.json.JSONArray

class YoutubeConnector {

    private var youtube: YouTube? = null
    private var query: YouTube.Search.List? = null

    init {
        try {
            youtube = YouTube.Builder(
                NetHttpTransport(), JacksonFactory(),
                HttpRequestInitializer { request ->
                    request.headers["X-Android-Package"] = PACKAGE_NAME
                    request.headers["X-Android-Cert"] = SHA1
                }
            ).setApplicationName("SearchYoutube").build()
            query = youtube?.search()?.list("id")
            var youtubeApiKey = KEY
            val youtubeApiKeyJSONStr =
                FirebaseRemoteConfig.getInstance().getString("youtube_api_keys")
            // An empty remote config string keeps the KEY default.
            if (youtubeApiKeyJSONStr.isNotEmpty()) {
                val arrKey = JSONArray(youtubeApiKeyJSONStr)
                // One key is picked at random per instance. Malformed JSON or an empty array
                // throws, and the handler below leaves the query without a key.
                val index = Random.nextInt(arrKey.length())
                youtubeApiKey = arrKey.getString(index)
            }
            query?.key = youtubeApiKey
            query?.type = "video"
            query?.fields = "items(id/videoId)"
        } catch (e: Exception) {
            Log.d("YoutubeConnector", "Could not initialize: $e")
        }

    }

    /**
     * Each call overwrites the query text on the shared request object, and only IOException is
     * caught. Null comes back when there is no result, the request fails or the query is missing.
     */
    fun search(keywords: String): String? {
        try {
            query?.q = keywords
            query?.maxResults = MAX_RESULTS
            val response = query?.execute()
            return response?.items?.firstOrNull()?.id?.videoId
        } catch (e: IOException) {
            Log.d("YoutubeConnector", "Could not search: $e")
        }
        return null
    }

    companion object {

        /**
         * Default YouTube Data API key, used when remote config provides none.
         */
        const val KEY = "YOUR_YOUTUBE_API_KEY"

        private const val PACKAGE_NAME = "com.velreria.smartcar"
        private const val SHA1 = "YOUR_SIGNING_CERT_SHA1"
        private const val MAX_RESULTS = 1L
    }
}
