/*
 * Drives the artwork screens and the reading-time helpers under Robolectric and checks what
 * reaches the test server. The multimedia tests open an artwork screen and act on it: they play
 * the audio, change pages, long-press a video into the full-screen screen or change the sound
 * output. They then pause or close the screen and read back the JSON arrays posted to
 * metric/multimedia through posted, which keys each metric by its multimedia id. The reading tests
 * end a reading by leaving the screen, send it to visits/metric/v2 and check the stored readings
 * before and after.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.eldanix.artguide.adapters.PagerAdapter;
import mx.eldanix.artguide.core.Reading;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.services.SearchServiceBeacons;

/** Jobs 20 and 21: multimedia metrics of the artwork screens, reading times of the artworks. */
public class MetricsTest extends ArtworkTestBase {

    /** Waits for count multimedia metric posts; their metrics by multimedia id, the latest of each. */
    private Map<Integer, JsonObject> posted(int count) throws Exception {
        // The wait must succeed with at least count posts in all; the tests pass growing counts
        // (1, 2, 3, 5) as each pause or close adds posts to the ones already received.
        assertTrue(idleUntil(() -> server.received("metric/multimedia").size() >= count));
        Map<Integer, JsonObject> metrics = new HashMap<>();
        // Bodies are read in order and each is a JSON array of metrics, so a later metric of the
        // same id overwrites an earlier one; the map thus holds the latest metric of each
        // multimedia.
        for (String body : server.received("metric/multimedia")) {
            for (JsonElement metric : new JsonParser().parse(body).getAsJsonArray())
                metrics.put(metric.getAsJsonObject().get("idMultimedia").getAsInt(), metric.getAsJsonObject());
        }
        return metrics;
    }

    @Test
    public void pagesVideosAndAudioSendTheirMetrics() throws Exception {
        store(1, 1);
        ActivityController<ArtWorkActivity> artwork = open(101, 1);
        ViewPager pager = artwork.get().findViewById(R.id.pager);
        // Play is clicked only once the audio component's progress view has gone.
        assertTrue(idleUntil(() -> artwork.get().findViewById(R.id.audio_component).findViewById(R.id.progress).getVisibility() == View.GONE));
        artwork.get().findViewById(R.id.playBtn).performClick();
        // Sleeping just over a second lets the image page and the playing audio accumulate at
        // least one second before the pager moves to page 1.
        Thread.sleep(1100);
        pager.setCurrentItem(1);

        // Pausing the screen is what sends the first post; the image page, multimedia 1002,
        // reports normal sound type 0.
        artwork.pause();
        JsonObject image = posted(1).get(1002);
        assertTrue(image.get("time").getAsInt() >= 1);
        assertEquals(0, image.get("soundType").getAsInt());
        assertEquals(90, image.get("battery").getAsInt());
        assertEquals(ArtWorkActivity.genUniqueDeviceId(app), image.get("id_device").getAsString());
        // The creation date must have the form year-month-day hours:minutes:seconds with exactly
        // three millisecond digits.
        assertTrue(image.get("createDate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));

        ((PagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.surfaceView).performLongClick();
        // The long press on page 1's video surface starts the full-screen screen; its intent is
        // taken from the application and used to build that screen.
        Intent video = shadowOf(app).getNextStartedActivity();
        ActivityController<ArtWorkFullScreen> fullScreen = Robolectric.buildActivity(ArtWorkFullScreen.class, video).setup();
        Thread.sleep(1100);
        fullScreen.pause();
        // One second watched in full screen gives the video, multimedia 1003, zoom 1 and time 1.
        assertEquals(1, posted(2).get(1003).get("zoom").getAsInt());
        assertEquals(1, posted(2).get(1003).get("time").getAsInt());
        // Each later pause sends only what was watched since the last metric.
        fullScreen.resume().pause();
        assertEquals(0, posted(3).get(1003).get("time").getAsInt());
        fullScreen.stop().destroy();

        // Closing the artwork screen posts the rest: the video's metric from this screen has zoom
        // 0, and the audio, 1001, reports its duration as the string "4".
        artwork.stop().destroy();
        Map<Integer, JsonObject> metrics = posted(5);
        assertEquals(0, metrics.get(1003).get("zoom").getAsInt());
        assertTrue(metrics.get(1001).get("time").getAsInt() >= 1);
        assertEquals("4", metrics.get(1001).get("durationMultimedia").getAsString());
    }

    @Test
    public void soundOutputIsNormalSpeakerOrHeadphones() throws Exception {
        store(1, 1);
        ActivityController<ArtWorkActivity> artwork = open(101, 1);
        artwork.pause();
        assertEquals(0, posted(1).get(1002).get("soundType").getAsInt());

        // A static flag of the beacon service; once set, the screen's next pause reports sound
        // type 1.
        SearchServiceBeacons.NOISELESS = true;
        artwork.resume().pause();
        assertEquals(1, posted(2).get(1002).get("soundType").getAsInt());

        artwork.resume();
        // A headset-plug broadcast with state 1 switches the type to 2; the main looper is idled
        // so the receiver runs before the pause.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        artwork.pause().stop().destroy();
        // After the final pause and destroy there must be five posts, and all three multimedia
        // report sound type 2.
        Map<Integer, JsonObject> metrics = posted(5);
        assertEquals(2, metrics.get(1002).get("soundType").getAsInt());
        assertEquals(2, metrics.get(1001).get("soundType").getAsInt());
        assertEquals(2, metrics.get(1003).get("soundType").getAsInt());
    }

    @Test
    public void readingTimesAreStoredAndSentThenCleared() throws Exception {
        // A connected Wi-Fi network is made active first, so the stored reading's connection is
        // TYPE_WIFI.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        store(1, 1);
        // The reading time is started for artwork 101 before the screen opens; the back press 20
        // ms later ends it and resets CURRENT_ARTWORK to -1.
        Metrics.setReadingTime(app, 101);
        ArtWorkActivity artwork = open(101, 1).get();
        Thread.sleep(20);
        artwork.onBackPressed();
        assertEquals(-1, Metrics.CURRENT_ARTWORK);

        DataSource db = new DataSource(app);
        List<Reading> readings = db.getAllReadings();
        assertEquals(1, readings.size());
        assertEquals(101, readings.get(0).getArtWorkId());
        // The stored time is the raw milliseconds as a string, so it must be at least the 20 ms
        // slept.
        assertTrue(Long.parseLong(readings.get(0).getTime()) >= 20);
        assertEquals(ConnectivityManager.TYPE_WIFI, readings.get(0).getConnection());

        // Waiting on get() runs the send to completion; after a successful post the stored
        // readings are deleted.
        new Metrics.SendReading(app).execute().get();
        List<String> posts = server.received("visits/metric/v2");
        assertEquals(1, posts.size());
        JsonObject sent = new JsonParser().parse(posts.get(0)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(101, sent.get("artWorkId").getAsInt());
        // The sent time is formatted as hours:minutes:seconds with two fraction digits, so about
        // 20 ms reads like 00:00:0.02.
        assertTrue(sent.get("time").getAsString().matches("00:00:\\d+\\.\\d\\d"));
        assertEquals(ConnectivityManager.TYPE_WIFI, sent.get("connection").getAsInt());
        assertEquals(ArtWorkActivity.genUniqueDeviceId(app), sent.get("id_device").getAsString());
        assertEquals(0, db.getAllReadings().size());

        // The reading is stored again and the server stopped; a failed send must leave it in the
        // database.
        db.insertReadingRecord(readings.get(0));
        server.stop();
        new Metrics.SendReading(app).execute().get();
        assertEquals(1, db.getAllReadings().size());
    }

    @Test
    public void readingTimeIsFormattedWithoutWholeDays() {
        // 86400000 ms is one whole day and 3723500 ms is 1 h, 2 min and 3.5 s; the day is dropped,
        // giving 01:02:3.50 with the seconds unpadded.
        Reading reading = new Reading(101, 86400000L + 3723500L, "2024-05-01 10:00:00", 1);
        reading.setTimeFormatted();
        assertEquals("01:02:3.50", reading.getTime());
    }
}
