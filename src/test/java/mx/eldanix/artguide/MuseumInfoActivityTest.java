/*
 * Checks the museum info screen as a user reaches it from the list screen that MuseumTestBase
 * syncs. tap gives the list a fixed 1080x1920 layout so that its children exist, clicks the grid
 * row or pager page whose name matches, opens the info screen from the started intent and waits
 * for its top artworks. text, description and click read a TextView, the WebView's last loaded
 * HTML and the intent a click starts. The tests cover the shown fields and actions, a museum
 * without website, a language change, and a language change while the server fails or the device
 * is offline.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.singleton.Singleton;

public class MuseumInfoActivityTest extends MuseumTestBase {

    /**
     * The info screen opened by the last tap; every helper reads from it, so tap must run first.
     */
    private MuseumInfoActivity info;

    /** Taps the museum's grid row or its pager page's button on the list screen and opens the info screen. */
    private void tap(int listId, String museum) throws Exception {
        ViewGroup list = launcher.findViewById(listId);
        // A list that is never measured and laid out creates no child views, and getChildCount
        // would stay 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Grid rows show the name in R.id.text and are clicked whole; pager pages show it in
        // R.id.name and open through their R.id.see button.
        boolean grid = listId == R.id.museumsList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(grid ? R.id.text : R.id.name)).getText().equals(museum)) {
                (grid ? item : item.findViewById(R.id.see)).performClick();
            }
        }
        info = open(MuseumInfoActivity.class, shadowOf(launcher).getNextStartedActivity());
        // The screen counts as ready once the top-artworks row holder has at least one child.
        assertTrue(idleUntil(() -> topArtworks().getChildCount() > 0));
    }

    private ViewGroup topArtworks() {
        // The topArtworks container wraps one inner ViewGroup that holds the artwork rows.
        return (ViewGroup) ((ViewGroup) info.findViewById(R.id.topArtworks)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private String description() {
        // The description is HTML loaded into a WebView, so its text is read from the shadow's
        // last load.
        return shadowOf((WebView) info.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data;
    }

    private Intent click(int id) {
        info.findViewById(id).performClick();
        // Returns null when the click started no activity.
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void tappedMuseumShowsItsInfoAndActions() throws Exception {
        // Museum 1 is given a distance of 2300 m, which the screen shows as 2.3 km.
        Singleton.getInstance().MUSEUMS_LOCATION = Collections.singletonMap(1, 2300);
        syncMuseums();
        tap(R.id.museumsList, "Clock House Museum");

        assertEquals("Clock House Museum", text(R.id.name));
        assertTrue(description().contains("clocks, painting"));
        assertEquals("2.3 km", text(R.id.distance));
        assertEquals("120MB / 45mins", text(R.id.multimediaWeightAndDurationText));
        // Alpha 1 marks a museum with a website; the next test expects the dimmed 0.44.
        assertEquals(1f, info.findViewById(R.id.webside).getAlpha(), 0);
        assertEquals("en", text(R.id.buttonLanguage));
        assertEquals(3, topArtworks().getChildCount());
        // Each top-artwork row holds its title as its second child.
        assertEquals("The Hourglass", ((TextView) ((ViewGroup) topArtworks().getChildAt(0)).getChildAt(1)).getText().toString());

        Intent call = click(R.id.call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+52 55 5550 0001", call.getDataString());
        assertEquals("http://viewer.example:9090/es/viewermuseum/1", click(R.id.share).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://museo1.example/", click(R.id.webside).getDataString());
        Intent map = click(R.id.location);
        assertEquals(FullMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("museumId", 0));
        // The info button beside the MB / mins text
        ((ViewGroup) info.findViewById(R.id.multimediaWeightAndDurationText).getParent()).getChildAt(1).performClick();
        assertEquals(info.getString(R.string.info_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void pagersMuseumWithoutWebsiteHasADimmedIconThatOpensNothing() throws Exception {
        syncMuseums();
        // 800 m is under a kilometre, so it is shown in metres.
        Singleton.getInstance().MUSEUMS_LOCATION = Collections.singletonMap(3, 800);
        assertTrue(idleUntil(() -> ((ViewPager) launcher.findViewById(R.id.viewPager)).getAdapter() != null));
        tap(R.id.viewPager, "Station Museum");

        assertEquals("800 m", text(R.id.distance));
        assertEquals(0.44f, info.findViewById(R.id.webside).getAlpha(), 0.001);
        // A museum without website starts nothing when its icon is clicked.
        assertNull(click(R.id.webside));
    }

    @Test
    public void otherLanguageIsStoredAndTheMuseumRefetchedStoredAndShownInIt() throws Exception {
        syncMuseums();
        tap(R.id.museumsList, "Clock House Museum");

        info.findViewById(R.id.buttonLanguage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers two languages, with Spanish at item 0.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Spanish", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        // The refetch runs in the background, so the test waits until the Spanish name is shown.
        assertTrue(idleUntil(() -> text(R.id.name).equals("Museo Casa del Reloj")));

        assertEquals("es", text(R.id.buttonLanguage));
        assertTrue(description().contains("relojes"));
        assertTrue(idleUntil(() -> ((TextView) ((ViewGroup) topArtworks().getChildAt(0)).getChildAt(1)).getText().equals("El reloj de arena")));
        DataSource dataSource = new DataSource(app);
        // The chosen language and the refetched name are both stored for museum 1.
        assertEquals("es", dataSource.selectLanguage(1));
        assertEquals("Museo Casa del Reloj", dataSource.selectMuseum(1).getName());
        dataSource.closeDataSource();
    }

    /** Chooses a language of the dialog and waits until the screen's progress dialog has come and gone. */
    private boolean chooseAndSettle(int language) throws Exception {
        info.findViewById(R.id.buttonLanguage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
        // The wait succeeds only if a ProgressDialog was shown at some point and no dialog is
        // still showing.
        return idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog)
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void languageChangeWithTheServerFailingOrOfflineLetsTheScreenGo() throws Exception {
        syncMuseums();
        tap(R.id.museumsList, "Clock House Museum");
        // A lone "{" replaces museums.json, so the museums the server answers with can no longer
        // be parsed.
        Files.write(new File(dataDir, "museums.json").toPath(), "{".getBytes());

        assertTrue(chooseAndSettle(0));
        // With the refetch failing, the progress dialog closes and the English name stays.
        assertEquals("Clock House Museum", text(R.id.name));
        // No active network means the device is offline for the second change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Resetting the shown dialogs makes the second wait need a new progress dialog rather than
        // the first one.
        ShadowDialog.reset();
        assertTrue(chooseAndSettle(1));
    }
}
