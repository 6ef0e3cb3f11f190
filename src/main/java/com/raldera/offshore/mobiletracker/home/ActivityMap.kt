/*
 * Opens a map screen for a place name passed in the "location" extra, turns that name into
 * coordinates off the main thread and drops a titled marker there. onCreate reads the extra and
 * starts the MapView, and onMapReady stores the map and launches GetLatLongFromAddress. Its
 * background step writes latitude, longitude and latLngAddress, and its post step places the
 * marker and moves the camera. The marker step dereferences mMap, so the task is only started from
 * onMapReady.
 */
package com.raldera.offshore.mobiletracker.home

import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.raldera.offshore.mobiletracker.R
import com.raldera.offshore.mobiletracker.utility.GlobalFunction

class ActivityMap : AppCompatActivity(), OnMapReadyCallback {


    //variable declarations
    private var mMap: GoogleMap? = null
    lateinit var globalFunction: GlobalFunction
    lateinit var latLngAddress: LatLng
    var location: String = ""
    var latitude = 0.00
    var longitude = 0.00

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        globalFunction = GlobalFunction(this)
        setContentView(R.layout.activity_map)

        //set header
        findViewById<TextView>(R.id.tvActionbar).text = getString(R.string.map)

        //set theme color
        globalFunction.setThemeTextColor(findViewById<TextView>(R.id.tvActionbar))

        // Starts at (0.0, 0.0) from the field defaults; if the lookup finds nothing, the marker is
        // placed at this point.
        latLngAddress = LatLng(latitude, longitude)
        //getting intent extras
        if (intent.extras != null) {
            location = intent.extras!!.getString("location", "")
        }

        findViewById<MapView>(R.id.mvSearch).onCreate(savedInstanceState)
        // The MapView is resumed once here; the activity's onResume below only recolours the
        // action bar and does not forward to the MapView.
        findViewById<MapView>(R.id.mvSearch).onResume()
        try {
            MapsInitializer.initialize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<MapView>(R.id.mvSearch).getMapAsync(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap

        googleMap!!.isMyLocationEnabled = true

        val mapSettings: UiSettings = mMap!!.uiSettings

        mapSettings.isMapToolbarEnabled = true


        // Started only once the map exists, so onPostExecute can rely on mMap being non-null.
        GetLatLongFromAddress().execute()
    }

    private inner class GetLatLongFromAddress : AsyncTask<String, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            mMap!!.addMarker(MarkerOptions().position(latLngAddress).title(location))

            // The camera is centred first, then the zoom to level 6 is animated around that
            // centre.
            mMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLngAddress))
            mMap!!.animateCamera(CameraUpdateFactory.zoomTo(6f))
        }

        /**
         * Runs on a worker thread; the fields it sets are read by onPostExecute on the main thread
         * after it returns, and the returned string is ignored.
         */
        override fun doInBackground(vararg params: String?): String {
            val latlng = globalFunction.getLocationFromAddress(location)

            // A null lookup leaves latLngAddress at its previous value, normally the (0.0, 0.0)
            // start point.
            if (latlng != null) {
                latitude = latlng.latitude
                longitude = latlng.longitude
                latLngAddress = LatLng(latitude, longitude)
            }

            return ""
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Forwards destroy to the MapView before the activity itself is torn down.
        findViewById<MapView>(R.id.mvSearch).onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        globalFunction.setThemeColor(findViewById<RelativeLayout>(R.id.rlActionbar))
    }
}
