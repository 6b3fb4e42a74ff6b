package com.estimote.coresdk.common.requirements;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for the beacon SDK's requirements check: not the real SDK. It shows no dialogs; it
 * only tells whether Bluetooth is on and a location provider is enabled.
 */
public class SystemRequirementsChecker {

    public static boolean checkWithDefaultDialogs(Activity activity) {
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        boolean bluetooth = adapter != null && adapter.isEnabled();

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean location = locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        return bluetooth && location;
    }
}
