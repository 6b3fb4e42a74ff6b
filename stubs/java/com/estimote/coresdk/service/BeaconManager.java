package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the beacon SDK's beacon manager: not the real SDK. There is no radio; scan(List)
 * plays its part and hands in the beacons seen in one scan. Every connected manager then passes,
 * on the main thread, each region it is ranging the beacons of that scan that match it (an empty
 * list when none do). Nothing reaches a manager before its connect callback has run, nor a region
 * that is not being ranged when the delivery runs.
 */
public class BeaconManager {

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion beaconRegion, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private static final List<BeaconManager> connectedManagers = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BeaconRegion> rangedRegions = new CopyOnWriteArrayList<>();
    private BeaconRangingListener rangingListener;

    public BeaconManager(Context context) {
    }

    /**
     * The stand-in scans only when scan(List) is called, so the period is not used.
     */
    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connectedManagers.contains(BeaconManager.this)) {
                    connectedManagers.add(BeaconManager.this);
                }
                callback.onServiceReady();
            }
        });
    }

    /**
     * Ends the connection, one still pending too: no scan reaches this manager any more.
     */
    public void disconnect() {
        mainHandler.removeCallbacksAndMessages(null);
        connectedManagers.remove(this);
        rangedRegions.clear();
    }

    public void startRanging(BeaconRegion region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
    }

    public void stopRanging(BeaconRegion region) {
        rangedRegions.remove(region);
    }

    /**
     * The radio: hands every connected manager the beacons seen in one scan. Callable from any
     * thread; the ranging listeners run later on the main thread.
     */
    public static void scan(List<Beacon> seen) {
        final List<Beacon> beacons = new ArrayList<>(seen);
        for (final BeaconManager manager : connectedManagers) {
            manager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.deliver(beacons);
                }
            });
        }
    }

    private void deliver(List<Beacon> beacons) {
        for (BeaconRegion region : rangedRegions) {
            // A listener may stop a region while an earlier region of the same scan is handed in.
            if (rangingListener == null || !rangedRegions.contains(region)) {
                continue;
            }
            List<Beacon> matching = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matches(beacon)) {
                    matching.add(beacon);
                }
            }
            rangingListener.onBeaconsDiscovered(region, matching);
        }
    }
}
