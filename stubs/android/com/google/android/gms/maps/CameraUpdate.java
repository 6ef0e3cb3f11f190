/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and
 * map tiles that are not here. It keeps the markers and camera it is given and shows them as
 * text. Only the members that the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A move of the camera: to a place, or to a zoom level. */
public final class CameraUpdate {

    final LatLng latLng;
    final Float zoom;

    CameraUpdate(LatLng latLng, Float zoom) {
        this.latLng = latLng;
        this.zoom = zoom;
    }
}
