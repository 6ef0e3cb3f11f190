/*
 * Takes the last known position once, when the object is built, from the first enabled provider
 * that has one.
 */
package com.raldera.offshore.mobiletracker.utility

import android.content.Context
import android.location.LocationManager

/**
 * The device's last known position from the platform's LocationManager, taken when it is made.
 */
class GPSTracker(context: Context) {

    var latitude = 0.0
    var longitude = 0.0
    private var canGetLocation = false

    init {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // Providers without a cached fix are skipped; if none has one, or permission is
            // missing, the coordinates stay 0.0 and the flag stays false.
            for (provider in locationManager.getProviders(true)) {
                val location = locationManager.getLastKnownLocation(provider) ?: continue
                latitude = location.latitude
                longitude = location.longitude
                canGetLocation = true
                break
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    fun canGetLocation(): Boolean = canGetLocation
}
