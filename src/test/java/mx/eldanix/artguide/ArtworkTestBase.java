package mx.eldanix.artguide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.services.ApiService;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * The state the app is in when a visitor reaches the artwork screens: the museum and artworks stored, the API
 * connection set up (as the list screen leaves it), and what the phone provides: battery level, audio decoding.
 */
public abstract class ArtworkTestBase extends AppTestBase {

    protected ApiService api;

    @After
    public void resetSound() {
        SearchServiceBeacons.NOISELESS = false;
        SearchServiceBeacons.rangingMode = true;
        ArtWorkActivity.headphones = false;
    }

    @Before
    public void connect() {
        api = new Retrofit.Builder().baseUrl(app.getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        BaseActivity.apiService = api;
        resetSound();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("audio.wav")), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    protected String media(String name) {
        return app.getString(R.string.api_url) + "/media/" + name;
    }

    /** Stores the server's museum and its artworks of one minor (none for minor 0) as the app's loads do. */
    protected List<ArtWork> store(int museumId, int minorId) throws Exception {
        mx.eldanix.artguide.db.DataSource db = new mx.eldanix.artguide.db.DataSource(app);
        db.insertMuseumRecord(app, api.getMuseum(museumId, "en").execute().body());
        List<ArtWork> artWorks = api.getArtworkByMinor(minorId, museumId, "en").execute().body();
        for (ArtWork artWork : artWorks)
            db.insertArtworkRecord(app, artWork);
        db.closeDataSource();
        Singleton.getInstance().CURRENT_MUSEUM_ID = museumId;
        return artWorks;
    }

    /** Opens a stored artwork of museum 1 as the list screen does, and waits for its multimedia load. */
    protected ActivityController<ArtWorkActivity> open(int artWorkId, int minorId) throws Exception {
        Intent intent = new Intent(app, ArtWorkActivity.class).putExtra("artWorkId", artWorkId)
                .putExtra("minorId", minorId).putExtra("museumId", 1).putExtra("backButton", true);
        ActivityController<ArtWorkActivity> controller = Robolectric.buildActivity(ArtWorkActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter() != null || alerted(R.string.msg_error));
        return controller;
    }

    /** Whether an alert with this message has been shown. */
    protected boolean alerted(int message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof ProgressDialog)
                    && app.getString(message).equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()))
                return true;
        }
        return false;
    }
}
