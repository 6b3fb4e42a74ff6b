/*
 * Drives the artwork list screen under Robolectric. Each test stores a museum and the artworks of
 * one minor, then builds ArtWorkListActivity with minorId and museumId extras and inspects the
 * rows of its RecyclerView. The two tests cover both layouts: fewer than four artworks get one row
 * each, while four or more are shown two per row, with an odd last one alone.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.adapters.ArtWorkListAdapter;
import mx.eldanix.artguide.adapters.ArtWorkListRVAdapter;
import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.core.Reading;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.Metrics;

/** Job 15: the artworks of one minor, listed by ArtWorkListActivity. */
public class ArtWorkListTest extends ArtworkTestBase {

    /**
     * Builds and sets up the screen for the given minor of museum 1. Setup takes the activity
     * through creation to resume, so the recycler already has its visible rows bound when it is
     * returned.
     */
    private RecyclerView list(int minorId) {
        Intent intent = new Intent(app, ArtWorkListActivity.class).putExtra("minorId", minorId).putExtra("museumId", 1);
        return Robolectric.buildActivity(ArtWorkListActivity.class, intent).setup().get().findViewById(R.id.recycler_view);
    }

    /**
     * Reads a row's text by view id. The row index is a child position, so it reaches only rows
     * the recycler has laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void underFourArtworksEachHasARowInOrderAndATapOpensIt() throws Exception {
        // Museum 1 with the three artworks of minor 2, which the assertions below expect in the
        // order 104, 102, 103.
        store(1, 2);
        RecyclerView list = list(2);

        assertEquals(3, list.getChildCount());
        assertEquals("The Hours", text(list, 0, R.id.text));
        assertEquals("Pendulum", text(list, 1, R.id.text));
        assertEquals("Room questionnaire", text(list, 2, R.id.text));
        // The first row's title must be italic and the second plain, where a null typeface also
        // counts as plain; the third row keeps its title invisible.
        Typeface italic = ((TextView) list.getChildAt(0).findViewById(R.id.text)).getTypeface();
        Typeface normal = ((TextView) list.getChildAt(1).findViewById(R.id.text)).getTypeface();
        assertEquals(Typeface.ITALIC, italic.getStyle());
        assertTrue(normal == null || normal.getStyle() == Typeface.NORMAL);
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.text).getVisibility());
        // Each row's container is a third of the screen height, using integer division of
        // heightPixels by 3.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels / 3, list.getChildAt(0).findViewById(R.id.container).getHeight());

        // Tapping the first row opens artwork 104 with the back button enabled, passing the minor
        // and museum through.
        list.getChildAt(0).findViewById(R.id.button).performClick();
        Intent artwork = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtWorkActivity.class.getName(), artwork.getComponent().getClassName());
        assertEquals(104, artwork.getIntExtra("artWorkId", 0));
        assertEquals(2, artwork.getIntExtra("minorId", 0));
        assertEquals(1, artwork.getIntExtra("museumId", 0));
        assertTrue(artwork.getBooleanExtra("backButton", false));

        // Tapping the second row must leave exactly one reading, for artwork 104, and make 102 the
        // current artwork.
        list.getChildAt(1).findViewById(R.id.button).performClick();
        List<Reading> readings = new DataSource(app).getAllReadings();
        assertEquals(1, readings.size());
        assertEquals(104, readings.get(0).getArtWorkId());
        assertEquals(102, Metrics.CURRENT_ARTWORK);
    }

    @Test
    public void fromFourArtworksTheyArePairedAndAnOddLastOneStandsAlone() throws Exception {
        // One fetched artwork is reused as a template for five copies, ids 111 to 115, in minor 3
        // with order 6 - i. Ids therefore run against order: 111 gets order 5 and "Work 5", and
        // 115 gets order 1 and "Work 1".
        ArtWork artWork = api.getArtWork(102, "en").execute().body();
        DataSource db = new DataSource(app);
        for (int i = 1; i <= 5; i++) {
            artWork.setArtWorkId(110 + i);
            artWork.setMinorId(3);
            artWork.setOrder(6 - i);
            artWork.setName("Work " + (6 - i));
            db.insertArtworkRecord(app, artWork);
        }
        RecyclerView list = list(3);

        // Five artworks make three rows: Work 1 with Work 2, Work 3 with Work 4, and Work 5 alone.
        // This shows the rows follow the order field, not the id.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Work 1", text(list, 0, R.id.textLeft));
        assertEquals("Work 2", text(list, 0, R.id.textRight));
        assertEquals("Work 4", text(list, 1, R.id.textRight));
        assertEquals("Work 5", text(list, 2, R.id.text));
        // Four artworks give exactly two paired rows with no lone row, and an empty list gives no
        // rows in either adapter.
        assertEquals(2, new ArtWorkListRVAdapter(list.getContext(), db.selectArtWorksList(3, 1).subList(0, 4)).getItemCount());
        assertEquals(0, new ArtWorkListRVAdapter(list.getContext(), new ArrayList<>()).getItemCount());
        assertEquals(0, new ArtWorkListAdapter(list.getContext(), new ArrayList<>()).getCount());
    }
}
