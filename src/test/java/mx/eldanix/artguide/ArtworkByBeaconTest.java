/*
 * Runs the beacon service end to end. With museum 1 stored and the welcome screen up,
 * SearchServiceBeacons is started, and a beacon with major 100 is fed to the scanner until the
 * expected screen or alert appears. The ranging state lives in static fields, so each test resets
 * it before the service is created and destroys the service afterwards. The beacon's minor picks
 * the case: minor 1 holds one artwork, minor 2 several, and minor 9 none.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;

import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.services.SearchServiceBeacons;

/** Job 14: a beacon of the current museum, seen on the welcome screen, loads and opens its artworks. */
public class ArtworkByBeaconTest extends ArtworkTestBase {

    /**
     * Created in startVisit and destroyed after each test, so no test receives scans in a service
     * left over from an earlier one.
     */
    private ServiceController<SearchServiceBeacons> service;

    @Before
    public void startVisit() throws Exception {
        // Stores museum 1 with no artworks (minor 0), so any artwork a test finds stored came from
        // the service's own download.
        store(1, 0);
        // Clears the service's static state before the service is created.
        SearchServiceBeacons.resetState();
        Robolectric.buildActivity(WelcomeMuseumActivity.class).setup();
        // Creates the service and delivers one start command with start id 1, leaving it ready to
        // receive scans.
        service = Robolectric.buildService(SearchServiceBeacons.class).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** Scans a beacon of museum 1 (major 100) until the condition holds. */
    private boolean scanUntil(int minor, Callable<Boolean> condition) throws Exception {
        // Only the minor varies between calls; the uuid, major and signal strength stay fixed.
        Beacon beacon = new Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 100, minor, -70);
        return idleUntil(() -> {
            // The scan is sent again on each idle round rather than once, so the condition is
            // checked after every delivery until it holds or idleUntil stops waiting.
            BeaconManager.scan(Collections.singletonList(beacon));
            return condition.call();
        });
    }

    /**
     * Lists the stored artwork ids of a minor in museum 1, in the order selectArtWorksList returns
     * them.
     */
    private List<Integer> storedIds(int minor) {
        List<Integer> ids = new ArrayList<>();
        for (ArtWork artWork : new DataSource(app).selectArtWorksList(minor, 1))
            ids.add(artWork.getArtWorkId());
        return ids;
    }

    @Test
    public void oneArtworkOpensTheArtworkScreen() throws Exception {
        // Minor 1 holds a single artwork, so the wait ends when the service starts a screen.
        assertTrue(scanUntil(1, () -> shadowOf(app).peekNextStartedActivity() != null));

        // A progress dialog was shown during the load, and the vibrator ran for 300 ms.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent artwork = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtWorkActivity.class.getName(), artwork.getComponent().getClassName());
        assertEquals(101, artwork.getIntExtra("artWorkId", 0));
        assertEquals(1, artwork.getIntExtra("minorId", 0));
        assertEquals(1, artwork.getIntExtra("museumId", 0));
        // Opened from a beacon, the artwork screen gets backButton false; BackKeysTest shows that
        // this makes the back key go home.
        assertFalse(artwork.getBooleanExtra("backButton", true));
        // After the artwork screen, the welcome screen is started again.
        assertEquals(WelcomeMuseumActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(101, Metrics.CURRENT_ARTWORK);
        // The downloaded artwork is stored under its own id.
        assertEquals("The Hourglass", new DataSource(app).selectArtWork(101).getName());
    }

    @Test
    public void severalArtworksAreSyncedAndOpenTheList() throws Exception {
        DataSource db = new DataSource(app);
        // Seeds minor 2 with artwork 103 under a stale name, plus a copy of it under id 199.
        ArtWork old = api.getArtWork(103, "en").execute().body();
        old.setName("Old name");
        db.insertArtworkRecord(app, old);
        old.setArtWorkId(199);
        db.insertArtworkRecord(app, old);

        assertTrue(scanUntil(2, () -> shadowOf(app).peekNextStartedActivity() != null));

        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtWorkListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("minorId", 0));
        assertEquals(1, list.getIntExtra("museumId", 0));
        // After the sync, exactly the server's three artworks remain, in order 104, 102, 103. Copy
        // 199 is gone and 103 carries the server's name again.
        assertEquals(List.of(104, 102, 103), storedIds(2));
        assertEquals("Room questionnaire", db.selectArtWork(103).getName());
    }

    @Test
    public void nothingToDownloadAnErrorAndNoInternetAreTold() throws Exception {
        // Minor 9 has no artworks, so the service reports there is nothing to download.
        assertTrue(scanUntil(9, () -> alerted(R.string.msg_no_download)));

        // Ranging is turned back on before each following case, so that case's scan is handled
        // afresh.
        SearchServiceBeacons.rangingMode = true;
        // Overwrites the stored museums file with unparseable JSON, so the next load ends in the
        // generic error alert.
        Files.write(new File(dataDir, "museums.json").toPath(), "{".getBytes());
        assertTrue(scanUntil(1, () -> alerted(R.string.msg_error)));

        SearchServiceBeacons.rangingMode = true;
        // With no active network, the service reports missing internet.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(scanUntil(1, () -> alerted(R.string.msg_no_internet)));
        // Runs pending main-thread work so the alert's message view is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_no_internet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // None of the three failures starts a screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
