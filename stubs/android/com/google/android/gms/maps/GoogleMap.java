/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and
 * map tiles that are not here. It keeps the markers and camera it is given and shows them as
 * text. Only the members that the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target;
    private float zoom;
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.latLng != null) {
            target = update.latLng;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append(" (").append(marker.getPosition().latitude)
                .append(", ").append(marker.getPosition().longitude).append(")\n");
        }
        if (target != null) {
            text.append("Camera ").append(target.latitude).append(", ").append(target.longitude)
                .append(" zoom ").append(zoom);
        }
        view.setText(text);
    }
}
