package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import mx.eldanix.artguide.core.Reading;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

public class SearchServiceBeaconsTest extends MuseumTestBase {

    private static final UUID ROOMS = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    private ServiceController<SearchServiceBeacons> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Syncs the museums and starts the beacon service as the list screen asked. */
    private void startService() throws Exception {
        syncMuseums();
        service = Robolectric.buildService(SearchServiceBeacons.class, beaconsIntent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scan(Beacon... beacons) {
        BeaconManager.scan(Arrays.asList(beacons));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Beacon beacon(int major, int rssi) {
        return new Beacon(ROOMS, major, 1, rssi);
    }

    private static int museum() {
        return Singleton.getInstance().CURRENT_MUSEUM_ID;
    }

    @Test
    public void museumsBeaconRevealsContinueOnItsInfoScreenWhichSendsReadingsAndOpensTheEntry() throws Exception {
        startService();
        MuseumInfoActivity info = open(MuseumInfoActivity.class, 1);
        DataSource readings = new DataSource(app);
        readings.insertReadingRecord(new Reading(101, 5000L, "2024-05-01 10:00:00", 1));

        scan(beacon(100, -60));
        scan(beacon(100, -60));
        assertEquals(1, museum());
        View continueButton = info.findViewById(R.id.continueButton);
        assertTrue(idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return continueButton.getVisibility() == View.VISIBLE;
        }));

        continueButton.performClick();
        Intent entry = shadowOf(info).getNextStartedActivity();
        assertEquals(InitExperienceActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(1, entry.getIntExtra("museumId", 0));
        assertTrue(idleUntil(() -> readings.getAllReadings().isEmpty()));
        readings.closeDataSource();
        assertTrue(server.received("visits/metric/v2").get(0).contains("\"artWorkId\":101"));
    }

    @Test
    public void strongestSumOverTheRoundsAboveTheThresholdPicksTheMuseumOfItsMajorRange() throws Exception {
        startService();
        // A second start replaces the beacon manager: a scan still reaches the service once.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Both regions ranged: a scan is two rounds (one a region), the next decides.
        scan(beacon(100, -70));
        assertEquals(0, museum());
        scan(beacon(100, -70));
        assertEquals(1, museum());
        // Found: ranging is narrowed to the rooms' region, and off until the visit starts.
        scan(beacon(200, -40));
        scan(beacon(200, -40));
        scan(beacon(200, -40));
        assertEquals(1, museum());
        SearchServiceBeacons.rangingMode = true;

        // A scan a round: two summed, the third decides. 35 + 35 beats a single 45.
        scan(beacon(200, -60), beacon(300, -50));
        scan(beacon(200, -60));
        assertEquals(1, museum());
        scan();
        assertEquals(2, museum());
        // A sum of 1 + 1 is not above the two rounds; an RSSI of 0 is no reading.
        scan(beacon(300, -94));
        scan(beacon(300, -94), beacon(700, 0));
        scan();
        assertEquals(2, museum());
        // majorId + 10 is no museum's: the strongest beacon names none.
        scan(beacon(310, -40));
        scan(beacon(309, -70));
        scan();
        assertEquals(2, museum());
        // majorId + 9 is still the museum's.
        scan(beacon(309, -70));
        scan(beacon(309, -70));
        scan();
        assertEquals(3, museum());
    }
}
