/*
 * Syncs the museums, opens museum 3's info screen and taps its location button. The map screen is
 * then opened from the intent that tap started. The map fragment's view reports its markers and
 * zoom as text, which is polled until it names the museum at its coordinates with zoom 17.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;

public class FullMapActivityTest extends MuseumTestBase {

    @Test
    public void locationButtonShowsTheMuseumsMarkerAtZoom17() throws Exception {
        syncMuseums();
        MuseumInfoActivity info = open(MuseumInfoActivity.class, 3);
        info.findViewById(R.id.location).performClick();
        FullMapActivity map = open(FullMapActivity.class, shadowOf(info).getNextStartedActivity());

        // The map stand-in shows its markers and zoom as text.
        TextView shown = (TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(idleUntil(() -> shown.getText().toString().equals("Station Museum (19.4445, -99.1536)\nzoom 17.0")));
    }
}
