/*
 * Covers the menu screen: reaching it from museum info, opening favourites from its lower list,
 * and its home item storing the pending reading and restarting at the museums list. It also checks
 * that a chosen language is stored and used by the next sync. Screens are built directly, the
 * intents they start are read from their shadows, and those intents are handed to the next screen,
 * so each step runs on what the previous one produced.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.core.Reading;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.Metrics;

public class MenuActivityTest extends AppTestBase {

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void menuButtonOpensTheMenuWhoseHomeStoresTheReadingAndRestartsTheList() {
        // A museum with only its id is enough for the info screen to open.
        Museum museum = new Museum();
        museum.setMuseumId(1);
        DataSource dataSource = new DataSource(app);
        dataSource.insertMuseumRecord(app, museum);
        dataSource.closeDataSource();
        ActivityController<MuseumInfoActivity> info = Robolectric.buildActivity(MuseumInfoActivity.class,
                new Intent(app, MuseumInfoActivity.class).putExtra("museumId", 1)).setup();
        ArrayList<View> buttons = new ArrayList<>();
        // The menu button is found by its label text, not by an id.
        info.get().getWindow().getDecorView().findViewsWithText(buttons, "Menú", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent menuIntent = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), component(menuIntent));
        info.destroy();

        // Starts a reading for artwork 101 and makes 101 current, so the home item has a reading
        // to store.
        Metrics.setReadingTime(app, 101);
        Metrics.CURRENT_ARTWORK = 101;
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        // Item 0 of the lower list opens favourites.
        shadowOf((ListView) menu.findViewById(R.id.listviewInferior)).performItemClick(0);
        assertEquals(FavoritesActivity.class.getName(), component(shadowOf(menu).getNextStartedActivity()));

        // Item 0 of the upper list is home. It restarts at the museums list in a cleared task,
        // finishes the menu, stores the reading of 101, and resets the current artwork to -1.
        shadowOf((ListView) menu.findViewById(R.id.listViewSuperior)).performItemClick(0);
        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals(MuseumsListActivity.class.getName(), component(home));
        // The flags are compared for equality, so no other flag may be set on the home intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(menu.isFinishing());
        assertEquals(-1, Metrics.CURRENT_ARTWORK);
        List<Reading> readings = new DataSource(app).getAllReadings();
        assertEquals(1, readings.size());
        assertEquals(101, readings.get(0).getArtWorkId());
    }

    @Test
    public void chosenLanguageIsStoredAndTheNextSyncAsksForIt() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class).putExtra("museumId", 3))
                .setup().get();
        // Item 1 of the upper list opens the language dialog, which offers exactly English and
        // Spanish.
        shadowOf((ListView) menu.findViewById(R.id.listViewSuperior)).performItemClick(1);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("English", dialog.getListView().getItemAtPosition(0));
        assertEquals("Spanish", dialog.getListView().getItemAtPosition(1));

        // Choosing Spanish stores "es" and restarts at the museums list.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("es", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("userSelectedLanguage", null));
        assertEquals(MuseumsListActivity.class.getName(), component(shadowOf(menu).getNextStartedActivity()));

        // With terms accepted and the permissions granted, the museums list runs its sync; the
        // test waits until it starts a service.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ActivityController<MuseumsListActivity> list = Robolectric.buildActivity(MuseumsListActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        // Museum 1 now carries its Spanish name, showing the sync used the stored language.
        assertEquals("Museo Casa del Reloj", new DataSource(app).selectMuseum(1).getName());
        list.destroy();
    }

    @Test
    public void arAndFavoritesScreensOpen() {
        // Both screens must be declared so the package manager resolves them, and neither may
        // finish right after setup.
        for (Class<? extends Activity> screen : new Class[] {ARActivity.class, FavoritesActivity.class}) {
            Intent intent = new Intent(app, screen).putExtra("artworkId", 101);
            assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
            assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
        }
    }
}
