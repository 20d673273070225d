/*
 * Wraps a Play services API client to deliver fused location updates to a single listener.
 * Construction builds the client and a high-accuracy request. start stores the listener and
 * connects, and once connected, onConnected registers for updates if fine or coarse location
 * permission is held. Each fix arrives in onLocationChanged and is passed on to the listener. A
 * flag keeps registration and removal paired, and stop removes updates before disconnecting.
 * requestLocationPermission separately checks device location settings against the same request.
 */
package com.velreria.smartcar.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes

class LocationManager(private val context: Context) : GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    private var listener: LocationManagerListener? = null
    /**
     * Both intervals are read only once, when createLocationRequest runs from init, so changing
     * them later has no effect on the request unless it is rebuilt.
     */
    protected var UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000
    protected var FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000
    protected lateinit var mLocationRequest: LocationRequest
    protected lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * True between a requestLocationUpdates call and its matching removeLocationUpdates call; it
     * stops this listener from being registered twice or removed when it was never added.
     */
    private var requestingLocation: Boolean = false
    private var lastLocation: Location? = null

    /**
     * Runs after the property initializers above it, so the intervals already hold 5000 when the
     * request is built; moving this block above them would build the request with zero intervals.
     */
    init {
        buildGoogleApiClient()
    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(context.applicationContext)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        createLocationRequest()
    }

    @Throws(Exception::class)
    fun requestLocationPermission(activity: Activity) {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)
        builder.setAlwaysShow(true)
        val result =
            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
        result.setResultCallback { result ->
            val status = result.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(activity, 1000)
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
                }
            }
        }
    }

    protected fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private fun startLocationUpdate() {
        if (requestingLocation) return

        // Either permission is enough; with neither granted, the method returns quietly, and
        // neither updates nor an error reach the listener.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Set before the request, so a repeated call from onConnected or checkConnectionLocation
        // does not register again.
        requestingLocation = true
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
    }

    private fun stopLocationUpdate() {
        if (requestingLocation) {
            requestingLocation = false
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
        }
    }

    /**
     * Replaces any earlier listener; if the client is not yet connected, updates begin only after
     * onConnected fires.
     */
    fun start(listener: LocationManagerListener) {
        this.listener = listener
        checkConnectionLocation()
    }

    fun stop() {
        disconnectLocationService()
    }

    fun checkConnectionLocation() {
        // Connecting is asynchronous, so in that case updates start from onConnected; an already
        // connected client goes straight to registration.
        if (!mGoogleApiClient.isConnected) {
            mGoogleApiClient.connect()
        } else {
            startLocationUpdate()
        }
    }

    internal fun disconnectLocationService() {
        // Updates are removed first because removeLocationUpdates needs the client. A client that
        // is neither connected nor connecting is left alone, so calling stop twice does nothing
        // the second time.
        if (mGoogleApiClient.isConnected || mGoogleApiClient.isConnecting) {
            stopLocationUpdate()
            mGoogleApiClient.disconnect()
        }
    }

    override fun onConnected(bundle: Bundle?) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        startLocationUpdate()
    }

    override fun onConnectionSuspended(i: Int) {
        // Asks for a reconnection; the next onConnected takes the same permission check and
        // registration path.
        mGoogleApiClient.connect()
    }

    override fun onLocationChanged(location: Location?) {
        // Null fixes are dropped, so the listener only ever receives non-null locations.
        if (location == null)
            return

        lastLocation = location
        listener?.onLocationChange(location)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    /**
     * Implemented by the caller passed to start, and called for every non-null fix.
     */
    interface LocationManagerListener {
        fun onLocationChange(location: Location)
    }
}
