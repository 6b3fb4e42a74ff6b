/*
 * Loads one museum by the id in the launching intent and shows it as a marker on a Google map with
 * the camera zoomed in on it. onCreate reads the museum from the local DataSource before asking
 * for the map asynchronously, so the museum field is already set when onMapReady runs. Back
 * navigation, whether from the back key or from a view's click handler, finishes the activity with
 * a slide-out animation.
 */
package mx.eldanix.artguide;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.db.DataSource;

public class FullMapActivity
        extends AppCompatActivity
        implements OnMapReadyCallback {

    private Museum museum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_map);
        // Falls back to 0 when the intent has no "museumId" extra.
        int museumId = getIntent().getIntExtra("museumId", 0);
        DataSource datasource = new DataSource(this);
        museum = datasource.selectMuseum(museumId);
        // The data source is closed right after the single query, and only the returned museum
        // object is kept.
        datasource.closeDataSource();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map, and it reads the museum loaded above.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(museum.getLatitude(), museum.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(latLng).title(museum.getName()));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Animates the camera to the museum at zoom level 17 rather than jumping there.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);

        // The my-location layer is turned on only if fine or coarse location is already granted;
        // otherwise the method returns without asking, and the map keeps its marker.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(true);
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Above ECLAIR, the first back key press (repeat count 0) goes to onBackPressed, while
        // repeats from a held key go to the superclass.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Uses no enter animation (0) and plays transition_to_right_out on the activity that is
        // leaving.
        overridePendingTransition(0, R.anim.transition_to_right_out);
    }
}
