package com.google.android.gms.maps;

/**
 * Stand-in for the map library's gesture and control settings: not the real library. It only
 * keeps the flags; the text map has no gestures or compass.
 */
public class UiSettings {

    private boolean allGesturesEnabled;
    private boolean compassEnabled;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
