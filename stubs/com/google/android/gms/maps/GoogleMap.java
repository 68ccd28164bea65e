/*
 * Stand-in for Google Maps' GoogleMap (a map renderer and tile service that can't be had here).
 * Only the members MapActivity calls; taps come from the plain view of SupportMapFragment.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    OnMapClickListener clickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }
}
