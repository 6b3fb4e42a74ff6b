package com.estimote.coresdk.observation.region.beacon;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.UUID;

/**
 * Stand-in for the beacon SDK's beacon region: not the real SDK. A null UUID, major or minor
 * matches any beacon.
 */
public class BeaconRegion {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Used by the stand-in BeaconManager to pick this region's beacons out of a scan.
     */
    public boolean matches(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
