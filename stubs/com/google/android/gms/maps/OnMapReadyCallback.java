/*
 * Stand-in for Google Maps' OnMapReadyCallback (a map renderer and tile service that can't be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
