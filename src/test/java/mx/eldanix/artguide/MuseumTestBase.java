/*
 * Gives the museum tests one place to open screens and to sync the list. open builds each activity
 * through setup and records its controller, and closeScreens pauses, stops and destroys every
 * recorded one after the test. resetBeacons runs before each test and sets the beacon service's
 * static fields and clears the beacon library's static list of connected managers. syncMuseums
 * accepts the terms, grants the location and phone permissions and opens the list screen, then
 * waits until that screen has started the beacon service and keeps its intent.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.estimote.coresdk.service.BeaconManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mx.eldanix.artguide.services.SearchServiceBeacons;

/**
 * Base of the museum screens' tests: the launcher syncs the stub's museums as a user starts the app, screens are
 * opened and closed again, and the beacon service's static state, which outlives a test, starts afresh.
 */
public abstract class MuseumTestBase extends AppTestBase {

    /**
     * Every controller open has built, in order; closeScreens walks it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    protected MuseumsListActivity launcher;
    /** The beacon service the launcher started after the sync. */
    protected Intent beaconsIntent;

    /**
     * Reflection reaches a private static field by name; callers read or set it with a null
     * target.
     */
    protected static Field beaconState(String name) throws Exception {
        Field field = SearchServiceBeacons.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Before
    public void resetBeacons() throws Exception {
        SearchServiceBeacons.resetState();
        // These values are set after resetState, so each test starts with ranging on and
        // IDMUSEUMGLOBAL at 0, whatever resetState leaves.
        SearchServiceBeacons.rangingMode = true;
        beaconState("IDMUSEUMGLOBAL").set(null, 0);
        // Radio listeners of services other tests left behind
        Field managers = BeaconManager.class.getDeclaredField("connectedManagers");
        managers.setAccessible(true);
        ((List<?>) managers.get(null)).clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> screen, int museumId) {
        return open(screen, new Intent(app, screen).putExtra("museumId", museumId));
    }

    protected void syncMuseums() throws Exception {
        // commit writes the preference synchronously, so it is already in place when the list
        // screen is created.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        launcher = open(MuseumsListActivity.class, new Intent(app, MuseumsListActivity.class));
        // beaconsIntent is assigned inside the condition, so once it holds, it is the first
        // started intent for SearchServiceBeacons; other started services are filtered out.
        assertTrue(idleUntil(() -> (beaconsIntent = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(SearchServiceBeacons.class.getName())).findFirst().orElse(null)) != null));
    }
}
