/*
 * Checks what the back key does on each screen. The museums list, the welcome screen, the artwork
 * list, and an artwork opened from a beacon send the user to the home screen without finishing.
 * The other screens finish with the slide-out-to-the-right exit animation. Before each test,
 * museum 1 and artwork 102 are stored directly. screen builds the shared extras, and pressBack
 * creates a screen, waits for its first server answers, sends the key, and drains the main looper
 * before the outcome is read.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.singleton.Singleton;

public class BackKeysTest extends AppTestBase {

    /** Museum 1 and its artwork 102 (one image), as the sync and the beacon service store them. */
    @Before
    public void storeMuseumAndArtwork() {
        // A museum with only an id and a name, enough for the screens that look up museum 1.
        Museum museum = new Museum();
        museum.setMuseumId(1);
        museum.setName("Museo Casa del Reloj");
        // Parsed from a JSON literal with just its ids and one icon, so the artwork pager has a
        // single image to show.
        ArtWork artWork = new Gson().fromJson("{artWorkId: 102, museumId: 1, minorId: 2, icon: 'R0lGODlh'}", ArtWork.class);
        DataSource dataSource = new DataSource(app);
        dataSource.insertMuseumRecord(app, museum);
        dataSource.insertArtworkRecord(app, artWork);
        dataSource.closeDataSource();
    }

    /**
     * Gives every screen the museum, artwork and minor extras at once, so one helper serves all
     * the screens.
     */
    private Intent screen(Class<? extends Activity> activity) {
        return new Intent(app, activity).putExtra("museumId", 1).putExtra("artWorkId", 102).putExtra("minorId", 2);
    }

    /**
     * Creates the screen, lets its first answers from the server arrive, and presses and releases the back key.
     */
    private ActivityController<? extends Activity> pressBack(Intent intent) throws Exception {
        // The class to build is taken from the intent's component, so callers pass only intents.
        // The unchecked cast holds because every intent here names an Activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        final Activity activity = controller.get();
        // Waits for each screen's own readiness sign. That is a pager adapter for the artwork
        // screen, a visible start button for InitExperienceActivity, and a first top-artwork view
        // for museum info; the other screens need nothing.
        assertTrue(idleUntil(() -> {
            if (activity instanceof ArtWorkActivity)
                return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null;
            if (activity instanceof InitExperienceActivity)
                return activity.findViewById(R.id.buton_init).getVisibility() == View.VISIBLE;
            if (activity instanceof MuseumInfoActivity)
                return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.topArtworks)).getChildAt(0)).getChildCount() > 0;
            return true;
        }));
        // Sends a full press, down then up, so the check holds whether the screen acts on the
        // press or on the release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Drains posted main-thread work so a started activity or a finish is recorded before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void listWelcomeAndBeaconOpenedArtworkScreensGoHome() throws Exception {
        // Sets the current museum and accepted terms before the screens are built.
        Singleton.getInstance().CURRENT_MUSEUM_ID = 1;
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();

        // The artwork screen here carries backButton false, as when a beacon opens it.
        for (Intent intent : new Intent[] {screen(MuseumsListActivity.class), screen(WelcomeMuseumActivity.class),
                screen(ArtWorkActivity.class).putExtra("backButton", false), screen(ArtWorkListActivity.class)}) {
            ActivityController<? extends Activity> screen = pressBack(intent);
            Intent home = shadowOf(screen.get()).getNextStartedActivity();
            // Passing the class name as the message names the failing screen.
            assertEquals(intent.getComponent().getClassName(), Intent.ACTION_MAIN, home.getAction());
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            assertFalse(screen.get().isFinishing());
            // Each screen is destroyed before the next is built, so only one is alive at a time.
            screen.destroy();
        }
    }

    @Test
    public void otherScreensCloseSlidingOutToTheRight() throws Exception {
        // With backButton true, the artwork screen must finish like the others. The sign-language
        // screen also gets a video url.
        for (Intent intent : new Intent[] {screen(MuseumInfoActivity.class), screen(InitExperienceActivity.class),
                screen(FullMapActivity.class), screen(MenuActivity.class), screen(ArtWorkActivity.class).putExtra("backButton", true),
                screen(SignLanguageActivity.class).putExtra("url", "http://localhost/media/video.mp4")}) {
            ActivityController<? extends Activity> screen = pressBack(intent);
            // Each screen must finish and leave with the transition_to_right_out exit animation.
            assertTrue(intent.getComponent().getClassName(), screen.get().isFinishing());
            assertEquals(intent.getComponent().getClassName(), R.anim.transition_to_right_out,
                    shadowOf(screen.get()).getPendingTransitionExitAnimationResourceId());
            screen.destroy();
        }
    }
}
