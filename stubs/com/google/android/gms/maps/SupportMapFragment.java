/*
 * Stand-in for Google Maps' SupportMapFragment (a map renderer and tile service that can't be had here).
 * Only the members MapActivity calls. It draws no map: a tap at x, y of its plain view is reported to
 * the map's click listener as the point of an equirectangular world map filling the view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null && v.getWidth() > 0 && v.getHeight() > 0) {
                map.clickListener.onMapClick(new LatLng(90.0 - 180.0 * event.getY() / v.getHeight(),
                        360.0 * event.getX() / v.getWidth() - 180.0));
            }
            return true;
        });
        return view;
    }
}
