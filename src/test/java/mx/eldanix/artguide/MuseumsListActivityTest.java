/*
 * Tests the launcher list screen's sync with the test server and its top pager. launchSynced
 * accepts the terms and grants the permissions so setup can run the sync, then waits until a
 * service has been started. The sync tests check the database after the screen has run: a museum
 * rewritten, one kept, unlisted ones deleted with their picture files, a new one inserted with its
 * pictures as files, and a message when the server can't be reached. The pager tests supply
 * distances either through a simulated GPS location sent to the location service or straight
 * through Singleton's MUSEUMS_LOCATION, and read pages by having the adapter build them.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.db.HandlerSQLite;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.services.SearchServiceLocation;
import mx.eldanix.artguide.singleton.Singleton;

public class MuseumsListActivityTest extends AppTestBase {

    /** Launches the list with the terms accepted and the permissions granted, until the sync has started the services. */
    private ActivityController<MuseumsListActivity> launchSynced() throws Exception {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ActivityController<MuseumsListActivity> controller = Robolectric.buildActivity(MuseumsListActivity.class).setup();
        // Peeking leaves the started services queued, so the tests can still take them in order.
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        return controller;
    }

    @Test
    public void syncListsTheServersMuseumsAndStartsBothServices() throws Exception {
        ActivityController<MuseumsListActivity> controller = launchSynced();
        final RecyclerView list = controller.get().findViewById(R.id.museumsList);

        // The location service is started first, then the beacon service.
        assertEquals(SearchServiceLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SearchServiceBeacons.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The server lists five museums, and both the list and the database hold all five.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, new DataSource(app).selectListMuseums().size());
        controller.destroy();
    }

    /**
     * The same picture is used as icon and image; null gives the museum no pictures.
     */
    private static Museum museum(int id, String update, String name, String picture) {
        Museum museum = new Museum();
        museum.setMuseumId(id);
        museum.setUpdate(update);
        museum.setName(name);
        museum.setIcon(picture);
        museum.setImage(picture);
        return museum;
    }

    @Test
    public void syncUpdatesChangedStampsDeletesUnlistedAndSavesPicturesAsFiles() throws Exception {
        DataSource dataSource = new DataSource(app);
        // Museum 1 is rewritten by the sync while museum 2 keeps its stored name; 99 and 98 are
        // not on the server's list, so both are deleted.
        dataSource.insertMuseumRecord(app, museum(1, "2020-01-01 00:00:00", "Old name", null));
        dataSource.insertMuseumRecord(app, museum(2, "2024-05-02 09:30:00", "Kept name", null));
        // Stored with a picture string, museum 99's icon becomes a file path, and that file must
        // be gone once the sync deletes the museum.
        dataSource.insertMuseumRecord(app, museum(99, "2024-01-01 00:00:00", "Closed", "R0lGODlh"));
        dataSource.insertMuseumRecord(app, museum(98, "2024-01-01 00:00:00", "Closed, without pictures", null));
        File closedIcon = new File(dataSource.selectMuseum(99).getIcon());
        dataSource.closeDataSource();
        assertTrue(closedIcon.isFile());

        launchSynced().destroy();

        dataSource = new DataSource(app);
        assertEquals("Clock House Museum", dataSource.selectMuseum(1).getName());
        assertTrue(new File(dataSource.selectMuseum(1).getIcon()).isFile());
        assertEquals("Kept name", dataSource.selectMuseum(2).getName());
        // A deleted museum still comes back as a Museum object, with a null name.
        assertNull(dataSource.selectMuseum(99).getName());
        assertFalse(closedIcon.exists());
        assertNull(dataSource.selectMuseum(98).getName());
        // No AlertDialog was shown, unlike the unreachable-server test, where the sync message
        // appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Museum inserted = dataSource.selectMuseum(7);
        assertEquals("Blue Workshop House", inserted.getName());
        assertTrue(new File(inserted.getIcon()).isFile());
        assertTrue(new File(inserted.getImage()).isFile());
        // Five museums remain: 1 and 2 kept, 98 and 99 deleted, 7 inserted.
        assertEquals(5, dataSource.selectListMuseums().size());
        dataSource.closeDataSource();
        // Querying the Related table with these columns throws if the schema lacks them; the
        // cursor is closed at once.
        new HandlerSQLite(app).getReadableDatabase().query("Related", new String[] { "artWorkId", "name" }, null, null, null, null, null).close();
    }

    @Test
    public void unreachableServerShowsTheSyncMessageAndStillStartsTheServices() throws Exception {
        // Stopping the server makes the sync fail, yet launchSynced's wait still requires a
        // started service.
        server.stop();
        launchSynced().destroy();

        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_museums_sync), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    /** A page of the top pager as the pager builds it. */
    private static String page(ViewPager pager, int position, int id) {
        // instantiateItem into a throwaway FrameLayout builds the page as the adapter would,
        // without the pager laying it out.
        View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(pager.getContext()), position);
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The simulated location reaches the listeners registered with the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void locationFixesGiveDistancesAndPutTheNearestFirstInThePager() throws Exception {
        ActivityController<MuseumsListActivity> list = launchSynced();
        // Robolectric does not run started services, so the location service is built from its
        // started intent and started with id 1.
        ServiceController<SearchServiceLocation> service = Robolectric.buildService(SearchServiceLocation.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        final ViewPager pager = list.get().findViewById(R.id.viewPager);

        // This location puts Blue Workshop House at 0 m, so it becomes the first page.
        fix(19.355, -99.1626);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // All five museums get a distance, but the pager holds only four.
        assertEquals(5, Singleton.getInstance().MUSEUMS_LOCATION.size());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Blue Workshop House", page(pager, 0, R.id.name));
        assertEquals("0 m", page(pager, 0, R.id.distance));
        View indicator = list.get().findViewById(R.id.indicator);
        // Measured without limits, the indicator must have a width, so it draws something for the
        // pages.
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(indicator.getMeasuredWidth() > 0);

        fix(19.4445, -99.1536);
        // A second location makes Station Museum the nearest, and the pager is rebuilt with it
        // first.
        assertTrue(idleUntil(() -> "Station Museum".equals(page(pager, 0, R.id.name))));
        service.destroy();
        list.destroy();
    }

    @Test
    public void pagerShowsAllTheMuseumsWhenFewerThanFourAreListed() throws Exception {
        Path data = new File(dataDir, "museums.json").toPath();
        JsonObject museums = new JsonParser().parse(Files.readString(data)).getAsJsonObject();
        // Index 4 is removed before index 3, so the first removal does not shift the second; three
        // museums are left in the served file.
        museums.getAsJsonArray("museums").remove(4);
        museums.getAsJsonArray("museums").remove(3);
        Files.writeString(data, museums.toString());
        ActivityController<MuseumsListActivity> list = launchSynced();
        final ViewPager pager = list.get().findViewById(R.id.viewPager);
        // Only museum 2 has a distance, 850 m, so Harbour Gallery leads the pager.
        Singleton.getInstance().MUSEUMS_LOCATION = Collections.singletonMap(2, 850);

        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // With three museums listed, the pager shows all three instead of four.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Harbour Gallery", page(pager, 0, R.id.name));
        list.destroy();
    }

    @Test
    public void missingFineLocationIsAskedForAndNotAgainOnceTheSystemDeniesItAtOnce() throws Exception {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();
        // Fine location is left out of the granted permissions, so the screen must ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        MuseumsListActivity activity = Robolectric.buildActivity(MuseumsListActivity.class).setup().get();
        // The screen's first request is kept so it can be compared after the denial.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);

        // "Don't ask again": the system would deny a new request at once.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        // The last request is still the same object, so the denial started no new request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void pagerPutsUnknownDistancesLastAndShowsMetresOrKilometres() throws Exception {
        ActivityController<MuseumsListActivity> list = launchSynced();
        final ViewPager pager = list.get().findViewById(R.id.viewPager);
        Map<Integer, Integer> distances = new HashMap<>();
        // Museums 1 and 2 get distances, and the other museums have none.
        distances.put(1, 2300);
        distances.put(2, 850);
        Singleton.getInstance().MUSEUMS_LOCATION = distances;

        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // 850 m sorts before 2300 m; distances under a kilometre show in metres, larger ones as
        // kilometres with one decimal.
        assertEquals("Harbour Gallery", page(pager, 0, R.id.name));
        assertEquals("850 m", page(pager, 0, R.id.distance));
        assertEquals("Clock House Museum", page(pager, 1, R.id.name));
        assertEquals("2.3 km", page(pager, 1, R.id.distance));
        // A museum without distance shows an empty distance text and sorts after the museums with
        // distances.
        assertEquals("", page(pager, 2, R.id.distance));
        list.destroy();
    }
}
