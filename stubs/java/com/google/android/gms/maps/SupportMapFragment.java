package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map library's map fragment: not the real library. Instead of drawing a map,
 * its view is a TextView listing each marker's title and position, then the camera zoom.
 * getMapAsync hands over the GoogleMap on the main thread once the view has been created.
 */
public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            showMap();
        }
    });
    private TextView mapText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapText = new TextView(inflater.getContext());
        showMap();
        return mapText;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!pendingCallbacks.isEmpty()) {
            postCallbacks();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapText = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (getView() != null) {
            postCallbacks();
        }
    }

    private void postCallbacks() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                while (!pendingCallbacks.isEmpty()) {
                    pendingCallbacks.remove(0).onMapReady(map);
                }
            }
        });
    }

    private void showMap() {
        if (mapText == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            text.append(marker.getTitle()).append(" (").append(marker.getPosition()).append(")\n");
        }
        text.append("zoom ").append(map.getCameraZoom());
        mapText.setText(text);
    }
}
