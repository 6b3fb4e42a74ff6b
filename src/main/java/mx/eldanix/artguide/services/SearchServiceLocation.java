/*
 * Foreground service that, once started, registers for location updates from both the GPS and the
 * network providers. On each fix it reads the stored museum coordinates, works out the rounded
 * metres from the device to each museum, and replaces Singleton's MUSEUMS_LOCATION with a new map
 * keyed by museum id. onCreate puts the service in the foreground with its notification,
 * onStartCommand registers the listener, and onDestroy removes it.
 */
package mx.eldanix.artguide.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.MuseumsLocation;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.singleton.Singleton;

/**
 * Foreground service that listens to the device's location and publishes the metres to every
 * stored museum in Singleton's MUSEUMS_LOCATION.
 */
public class SearchServiceLocation extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The location permissions are requested by MuseumsListActivity before the services start.
     */
    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 ask for every update the provider gives, and both
        // providers call the same onLocationChanged, so the latest fix from either one replaces
        // the map.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        // If the system kills the service it is not restarted on its own; it runs again only when
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // A single call unregisters this listener from both providers.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * A new map is published on every fix: the list's timer compares the map it holds with the
     * one in Singleton, so a map changed in place would never be seen.
     */
    @Override
    public void onLocationChanged(Location location) {
        // The museums are read again on every fix, so museums stored after the service started are
        // included in the next map.
        DataSource dataSource = new DataSource(getApplicationContext());
        List<MuseumsLocation> museums = dataSource.selectMuseumsLocation();
        dataSource.closeDataSource();

        Map<Integer, Integer> distances = new HashMap<>();
        // distanceBetween writes the distance in metres into results[0], so one array is reused
        // for every museum.
        float[] results = new float[1];
        for (MuseumsLocation museum : museums) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    museum.getLatitude(), museum.getLongitude(), results);
            // Example: a distance of 849.6 m is stored as 850. If the same museum id appears
            // twice, the later distance replaces the earlier one.
            distances.put(museum.getMuseumId(), Math.round(results[0]));
        }

        // With no stored museums, an empty map is published.
        Singleton.getInstance().MUSEUMS_LOCATION = distances;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification = new Notification();
        // Below Android O there are no notification channels, and the empty Notification created
        // above is passed to startForeground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "mx.eldanix.artguide.location";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "LocationService", NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Artguide location is active...")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        }

        // Its own non-zero ID; SearchServiceBeacons uses 2.
        startForeground(1, notification);
    }
}
