/*
 * Resolves a free-text address to coordinates on a new thread, so the listener is called off the
 * caller's thread. It first fetches a Google Maps place page and reads the coordinates from its
 * HTML. If the page lacks a "/@" marker or any step throws, it falls back to the platform
 * Geocoder, which may deliver null.
 */
package com.velreria.smartcar.manager.voice.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder

import com.google.android.gms.maps.model.LatLng

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object LocationUtils {
    fun getLocationFromAddress(context: Context, strAddress: String, listener: LocationListener) {
        Thread {
            try {
                val url = "https://www.google.com/maps/place/$strAddress"
                val doc: Document = Jsoup.connect(url).get()
                val html = doc.html()
                if (html.contains("/@")) {
                    // Coordinates follow "/@" in the page as "lat,lng,..."
                    val startIndex = html.indexOf("/@")
                    // The 40 characters after "/@" are split on commas and the first two fields
                    // parsed, e.g. "/@21.0285,105.8542,15z" gives LatLng(21.0285, 105.8542); a
                    // page too short for that window or a non-numeric field throws and falls back
                    // to the Geocoder.
                    val coordinates = html
                        .substring(startIndex + 2, startIndex + 42)
                        .split(",")
                        .let {
                            LatLng(
                                it[0].toDouble(),
                                it[1].toDouble()
                            )
                        }

                    listener.onSuccess(coordinates)
                } else {
                    getLocationByNativeAPI(context, strAddress, listener)
                }
            } catch (e: Exception) {
                getLocationByNativeAPI(context, strAddress, listener)
            }
        }.start()
    }

    private fun getLocationByNativeAPI(
        context: Context,
        strAddress: String,
        listener: LocationListener
    ) {
        // Stays null when both lookups find nothing or the Geocoder throws, and that null is still
        // passed to the listener.
        var coordinates: LatLng? = null
        try {
            val coder = Geocoder(context)
            val address: List<Address>? = coder.getFromLocationName(strAddress, 1)
            if (!address.isNullOrEmpty()) {
                val location = address[0]
                coordinates = LatLng(location.latitude, location.longitude)
            } else {
                // Second attempt with the address prefixed by "đường", again asking for a single
                // result.
                val address: List<Address>? = coder.getFromLocationName("đường $strAddress", 1)
                if (!address.isNullOrEmpty()) {
                    val location = address[0]
                    coordinates = LatLng(location.latitude, location.longitude)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listener.onSuccess(coordinates)
    }

    interface LocationListener {
        fun onSuccess(latLng: LatLng?)
    }
}
