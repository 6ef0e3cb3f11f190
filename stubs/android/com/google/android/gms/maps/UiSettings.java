/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and
 * map tiles that are not here. It keeps the markers and camera it is given and shows them as
 * text. Only the members that the app calls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled;

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
