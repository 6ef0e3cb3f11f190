/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and
 * map tiles that are not here. It keeps the markers and camera it is given and shows them as
 * text. Only the members that the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The map: a plain view that lists its markers. */
public class MapView extends TextView {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE8F0E0);
        setTextColor(0xFF000000);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
