package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

/**
 * Stand-in for the beacon SDK's beacon packet: not the real SDK. One beacon as a scan saw it.
 */
public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int rssi;

    public Beacon(UUID proximityUUID, int major, int minor, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon{" + proximityUUID + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi + "}";
    }
}
