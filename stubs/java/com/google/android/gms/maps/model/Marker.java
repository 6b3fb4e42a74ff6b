package com.google.android.gms.maps.model;

/**
 * Stand-in for the map library's marker: not the real library. A marker placed on the stand-in
 * GoogleMap.
 */
public class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
