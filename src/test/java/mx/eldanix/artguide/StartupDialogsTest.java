/*
 * Each test builds MuseumsListActivity through Robolectric, finds the panel or the latest dialog
 * it showed, presses one button and then checks the preference it wrote or the intent it started.
 * The state the tests set up and read is the package-named shared preferences, one stored museum
 * row and the remote config default holding the required version code. Dialog buttons are followed
 * by idling the main looper before anything is read. The crash test also swaps the JVM security
 * manager and must restore it.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.security.Permission;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.db.DataSource;

/**
 * What the list screen puts over itself on launch: the terms, the crash notice, the rating of the last museum and the
 * forced update. No permission is granted, so the screen waits for them and no sync runs.
 */
public class StartupDialogsTest extends AppTestBase {

    /**
     * The package-named settings file; every key checked here (termsAccepted, reloaded_from_crash,
     * last_museum) is read from it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Throws ClassCastException when the id is not a TextView, and NullPointerException when the
     * dialog has no such view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void termsPanelLinksCancelAndAccept() {
        MuseumsListActivity activity = Robolectric.buildActivity(MuseumsListActivity.class).setup().get();
        View panel = activity.findViewById(R.id.termsAndConditions);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.termsSnippet), ((TextView) activity.findViewById(R.id.extract)).getText().toString());

        activity.findViewById(R.id.termsLink).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees the privacy
        // link's intent, not this one.
        assertEquals("http://museumapp.example/es/terminos", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.privacyLink).performClick();
        assertEquals("http://museumapp.example/es/privacidad", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.cancel).performClick();
        assertEquals(activity.getString(R.string.acceptTerms), ShadowToast.getTextOfLatestToast());
        // Declining shows a toast and sends the user to the home screen instead of closing the
        // list.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The default of true means only a stored false passes; a missing key would fail.
        assertFalse(prefs().getBoolean("termsAccepted", true));

        activity.findViewById(R.id.accept).performClick();
        // The default of false means only a stored true passes.
        assertTrue(prefs().getBoolean("termsAccepted", false));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The handler ends the process; here System.exit is refused so the test sees what it did before. */
    @Test
    public void crashHandlerFlagsAndRelaunchesThenTheNoticeClearsTheFlag() {
        // A one-slot array lets the anonymous manager record the exit code; -1 means exit was
        // never called.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other check keeps the test itself running under the manager; only
            // exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit from ending the JVM; the exception leaves the handler
                // and is caught around each call.
                throw new SecurityException();
            }
        });
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            try {
                // A message naming IllegalStateException takes the quiet path: exit status 0 and
                // no reload flag.
                handler.uncaughtException(Thread.currentThread(), new Exception("java.lang.IllegalStateException: gone"));
            } catch (SecurityException exited) {
            }
            assertEquals(0, status[0]);
            assertFalse(prefs().getBoolean("reloaded_from_crash", false));
            try {
                // Any other throwable, here a NullPointerException, exits with status 2, sets
                // reloaded_from_crash and starts the list screen again.
                handler.uncaughtException(Thread.currentThread(), new NullPointerException());
            } catch (SecurityException exited) {
            }
        } finally {
            // Restored in finally, so a failed assertion cannot leave the rest of the run unable
            // to exit.
            System.setSecurityManager(null);
        }
        assertEquals(2, status[0]);
        assertTrue(prefs().getBoolean("reloaded_from_crash", false));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MuseumsListActivity.class.getName(), relaunch.getComponent().getClassName());
        // Checked by bit mask, since the relaunch intent may carry other flags as well.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Launching with the relaunch intent, while reloaded_from_crash is still set, is what
        // brings up the apology dialog.
        Robolectric.buildActivity(MuseumsListActivity.class, relaunch).setup();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uops! Lo sentimos.", text(notice, androidx.appcompat.R.id.alertTitle));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog passes a button press to its listener through a message on the main looper,
        // so the looper is idled before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("reloaded_from_crash", true));
    }

    @Test
    public void rankDialogNamesTheLastMuseum() {
        Museum museum = new Museum();
        museum.setMuseumId(3);
        museum.setName("Museo de la Estación");
        DataSource dataSource = new DataSource(app);
        dataSource.insertMuseumRecord(app, museum);
        // Closed before launch, so the activity reads the museum row through its own connection.
        dataSource.closeDataSource();
        prefs().edit().putInt("last_museum", 3).commit();

        Robolectric.buildActivity(MuseumsListActivity.class).setup();
        Dialog rank = ShadowDialog.getLatestDialog();
        // The stored name of museum 3 fills the message.
        assertEquals("Haz visitado recientemente el museo Museo de la Estación ¿Cómo calificas tu experiencia?",
                text(rank, R.id.rank_dialog_msg));
        rank.findViewById(R.id.rank_dialog_button_accept).performClick();
        assertFalse(rank.isShowing());
        // The -1 default shows that accepting wrote 0 rather than removing the key.
        assertEquals(0, prefs().getInt("last_museum", -1));
    }

    @Test
    public void rankDialogNamesAMuseumNoLongerStoredByItsIdAndCancelClearsIt() {
        // No museum 99 is stored, so the message falls back to showing the bare id.
        prefs().edit().putInt("last_museum", 99).commit();

        Robolectric.buildActivity(MuseumsListActivity.class).setup();
        Dialog rank = ShadowDialog.getLatestDialog();
        assertEquals("Haz visitado recientemente el museo 99 ¿Cómo calificas tu experiencia?", text(rank, R.id.rank_dialog_msg));
        rank.findViewById(R.id.rank_dialog_button_cancel).performClick();
        assertEquals(0, prefs().getInt("last_museum", -1));
    }

    /**
     * In the remote config stub nothing is fetched, so this default is the value the update check
     * reads; putAll replaces the key on each call.
     */
    private static void requireVersion(int versionCode) {
        FirebaseRemoteConfig.getInstance().setDefaults(
                Collections.<String, Object>singletonMap("force_update_current_version_code", versionCode));
    }

    @Test
    public void requiredNewerVersionSendsToTheStore() {
        // One above BuildConfig.VERSION_CODE, so the forced-update dialog appears.
        requireVersion(BuildConfig.VERSION_CODE + 1);
        MuseumsListActivity activity = Robolectric.buildActivity(MuseumsListActivity.class).setup().get();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version available", text(update, androidx.appcompat.R.id.alertTitle));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=mx.eldanix.artguide", store.getDataString());
        // Accepting also finishes the list screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateAskedOnlyAboveTheAppsVersionAndDeclinedClosesOnWifiOnly() {
        requireVersion(BuildConfig.VERSION_CODE);
        Robolectric.buildActivity(MuseumsListActivity.class).setup();
        // An equal version code shows no dialog, so the update is asked for only when the required
        // code is strictly higher.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        requireVersion(BuildConfig.VERSION_CODE + 1);
        MuseumsListActivity onMobile = Robolectric.buildActivity(MuseumsListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's default active network is not Wi-Fi, so declining here keeps the screen
        // open.
        assertFalse(onMobile.isFinishing());

        // A connected Wi-Fi network turns the same decline into closing the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        MuseumsListActivity onWifi = Robolectric.buildActivity(MuseumsListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onWifi.isFinishing());
    }
}
