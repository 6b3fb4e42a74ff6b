package com.google.android.gms.maps;

/**
 * Stand-in for the map library's ready callback: not the real library.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
