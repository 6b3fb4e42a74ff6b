/*
 * Checks that the artwork screen's inclusive button opens the sign-language screen on the served
 * video, and that pausing it posts one batch to the videos metric endpoint. The batch holds one
 * metric: the artwork's multimedia id, the device id, zoom, battery and the time played since the
 * previous metric. The first pause follows about 1.1 s of play and reports "1"; a resume followed
 * at once by a pause reports "0".
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mx.eldanix.artguide.services.SearchServiceBeacons;

/** Job 19: the sign-language video of an artwork. */
public class SignLanguageActivityTest extends ArtworkTestBase {

    @Test
    public void theVideoPlaysAndAPauseSendsOneMetric() throws Exception {
        store(1, 1);
        ArtWorkActivity artwork = open(101, 1).get();
        View button = artwork.findViewById(R.id.inclusive);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SignLanguageActivity.class.getName(), intent.getComponent().getClassName());
        // The click alone must already have left beacon ranging mode off, before the sign screen
        // is even built.
        assertFalse(SearchServiceBeacons.rangingMode);
        // Robolectric only records started activities, so the intent is replayed by hand to create
        // the sign screen.
        ActivityController<SignLanguageActivity> sign = Robolectric.buildActivity(SignLanguageActivity.class, intent).setup();
        VideoView video = sign.get().findViewById(R.id.videoView);
        assertEquals(media("video.mp4"), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // Just over a second of play, so the first metric is expected to report a time of "1".
        Thread.sleep(1100);
        sign.pause();
        // The metric arrives asynchronously, so the test idles until the server has one request;
        // the next line then requires exactly one, so a single pause must not send twice.
        assertTrue(idleUntil(() -> !server.received("metric/multimedia/videos").isEmpty()));
        assertEquals(1, server.received("metric/multimedia/videos").size());
        // A request body is a JSON array of metrics, and one pause puts exactly one metric in it.
        JsonArray metrics = new JsonParser().parse(server.received("metric/multimedia/videos").get(0)).getAsJsonArray();
        assertEquals(1, metrics.size());
        JsonObject metric = metrics.get(0).getAsJsonObject();
        assertEquals(101, metric.get("idMultimedia").getAsInt());
        assertEquals(ArtWorkActivity.genUniqueDeviceId(app), metric.get("id_device").getAsString());
        assertEquals(1, metric.get("zoom").getAsInt());
        assertEquals(90, metric.get("battery").getAsInt());
        assertEquals("1", metric.get("time").getAsString());

        // Each later pause sends only what was played since the last metric.
        sign.resume().pause();
        // No wait between resume and pause, so the second metric's time is expected to be "0"
        // rather than the total played so far.
        assertTrue(idleUntil(() -> server.received("metric/multimedia/videos").size() == 2));
        assertEquals("0", new JsonParser().parse(server.received("metric/multimedia/videos").get(1))
                .getAsJsonArray().get(0).getAsJsonObject().get("time").getAsString());
        sign.stop().destroy();
    }
}
