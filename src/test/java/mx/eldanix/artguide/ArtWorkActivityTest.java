/*
 * Drives the artwork screen against the stub server: each test stores museum data with store,
 * opens an artwork with open, then checks the views, the rows kept in DataSource and the bodies
 * the server logged. The multimedia tests follow files from download to storage, then into the
 * image and video pages, the audio player and its wake lock, and the time metrics sent on destroy.
 * The drawer tests cover info, author, related works, sharing and the tips app button, and the
 * last test covers the PDF request form. Several tests rewrite the copied museums.json mid-test so
 * that later requests fail.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mx.eldanix.artguide.adapters.PagerAdapter;
import mx.eldanix.artguide.core.Multimedia;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.fragments.ArtWorkFragment;
import mx.eldanix.artguide.fragments.SlidePageFragment;
import mx.eldanix.artguide.objects.AudioComponent;
import mx.eldanix.artguide.objects.TouchImageView;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

/** Jobs 16 to 18: the artwork screen's multimedia, bottom menu and PDF request. */
public class ArtWorkActivityTest extends ArtworkTestBase {

    /**
     * Reads back the stored multimedia rows of one artwork as id to file path; a null value means
     * the row was kept without a file.
     */
    private Map<Integer, String> storedPaths(int artWorkId) {
        Map<Integer, String> paths = new HashMap<>();
        for (Multimedia multimedia : new DataSource(app).selectMultimedia(artWorkId))
            paths.put(multimedia.getIdMultimedia(), multimedia.getPath());
        return paths;
    }

    /**
     * Moves the main looper's clock 5 s ahead, so delayed tasks due in that window, such as drawer
     * animations or end-of-playback work, run before the next assertion.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void multimediaIsStoredAndPlayed() throws Exception {
        store(1, 1);
        ArtWorkActivity activity = open(101, 1).get();

        // Four rows are stored for artwork 101. Entry 1001, whose play time a later test reads,
        // has no file. Entry 1002 becomes a .png file, and 1003 is a byte-for-byte copy of the
        // stub's video.
        Map<Integer, String> paths = storedPaths(101);
        assertEquals(Set.of(1001, 1002, 1003, 1004), paths.keySet());
        assertNull(paths.get(1001));
        assertTrue(paths.get(1002).endsWith(".png"));
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "media/video.mp4").toPath()), Files.readAllBytes(Path.of(paths.get(1003))));

        PagerAdapter pages = (PagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        // Only two of the stored entries become pages: the image at index 0 and the video at index
        // 1.
        assertEquals(2, pages.getCount());
        View image = pages.getItem(0).getView();
        // The image loads in the background, so the test waits for the thumbnail. The zoomable
        // view then has its drawable, and the canvas holds exactly one thumbnail.
        assertTrue(idleUntil(() -> ((ImageView) image.findViewById(R.id.image_mini)).getDrawable() != null));
        assertNotNull(((TouchImageView) image.findViewById(R.id.image_slide)).getDrawable());
        assertEquals(1, ((ViewGroup) image.findViewById(R.id.imageMiniCanvas)).getChildCount());

        // A long press on the video surface starts the full-screen activity, passing the stored
        // path and the multimedia id as extras.
        pages.getItem(1).getView().findViewById(R.id.surfaceView).performLongClick();
        Intent fullScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtWorkFullScreen.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(paths.get(1003), fullScreen.getStringExtra("path"));
        assertEquals(1003, fullScreen.getIntExtra("multimediaId", 0));

        View play = activity.findViewById(R.id.playBtn);
        // Play is pressed only once the audio component's spinner is gone, that is, once the audio
        // is ready.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.audio_component).findViewById(R.id.progress).getVisibility() == View.GONE));
        play.performClick();
        assertTrue(ArtWorkActivity.audioComponent.isPlaying());
        // Beacon ranging is switched off while audio plays and is back on once it is paused.
        assertFalse(SearchServiceBeacons.rangingMode);
        SeekBar seek = activity.findViewById(R.id.progress_audio);
        // Dragging to 2000 ms and then advancing the clock by 1 s shows 2000 + 1000 = 3000 ms as
        // 00:03, against a total of 00:04.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.current_time)).getText().toString());
        assertEquals("00:04", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        play.performClick();
        assertFalse(ArtWorkActivity.audioComponent.isPlaying());
        assertTrue(SearchServiceBeacons.rangingMode);
        // Playing again resumes at about 3 s, so the 5 s settle runs past the 4 s end; after that,
        // text-to-speech speaks the prompt for the next room.
        play.performClick();
        settle();
        assertEquals("Go on to room two to see the next work.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void audioResumesWhereTheUserLeftItAndHoldsTheScreenOnlyWhilePlaying() throws Exception {
        store(1, 1);
        ActivityController<ArtWorkActivity> artwork = open(101, 1);
        ArtWorkActivity activity = artwork.get();
        View play = activity.findViewById(R.id.playBtn);
        assertTrue(idleUntil(() -> activity.findViewById(R.id.audio_component).findViewById(R.id.progress).getVisibility() == View.GONE));
        play.performClick();
        // The latest wake lock is the one the player took to keep the screen on; it must be held
        // only while audio plays.
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screen.isHeld());

        // A video started on a page pauses the audio; play goes on from there, or from where the bar is dragged.
        Field player = AudioComponent.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // Two seconds of looper time are played first, so the pause happens at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ArtWorkActivity.audioComponent.pauseAudioAndClose();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, ((MediaPlayer) player.get(ArtWorkActivity.audioComponent)).getCurrentPosition());
        // This click pauses; the bar is then dragged to 1000 ms while paused, and the next play
        // must start from there, not from 2000.
        play.performClick();
        SeekBar seek = activity.findViewById(R.id.progress_audio);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1000, true);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, ((MediaPlayer) player.get(ArtWorkActivity.audioComponent)).getCurrentPosition());

        // Played to its end: the time is counted and the screen let go.
        Thread.sleep(1100);
        settle();
        assertFalse(ArtWorkActivity.audioComponent.isPlaying());
        assertFalse(screen.isHeld());
        play.performClick();
        assertTrue(screen.isHeld());
        // Destroying the screen must release the wake lock and send the audio's metric, which is
        // keyed by id 1001.
        artwork.pause().stop().destroy();
        assertFalse(screen.isHeld());
        assertTrue(idleUntil(() -> server.received("metric/multimedia").stream().anyMatch(m -> m.contains("\"idMultimedia\":1001"))));
        String audio = server.received("metric/multimedia").stream().filter(m -> m.contains("\"idMultimedia\":1001")).findFirst().get();
        // The metric body is a JSON array; its first object's time field must be at least 1.
        assertTrue(audio, new JsonParser().parse(audio).getAsJsonArray().get(0).getAsJsonObject().get("time").getAsInt() >= 1);
    }

    /** Creates the video page's surface as the window does when the page is laid out. */
    private static void createSurface(SurfaceView surface) {
        // Calling surfaceCreated on every registered callback by hand is what makes the fragment
        // build its player in this test.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }

    @Test
    public void videoPagePreparesAsideItsControllerPlaysAndTheTimeWatchedIsCounted() throws Exception {
        store(1, 1);
        // The current museum is set before the screen opens, so the screen reads museum 47 when it
        // starts.
        Singleton.getInstance().CURRENT_MUSEUM_ID = 47;
        ActivityController<ArtWorkActivity> artwork = open(101, 1);
        // The stored video file is registered with a 2000 ms duration and no preparation delay, so
        // the shadow player can prepare and play it to its end.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(storedPaths(101).get(1003)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ViewPager pager = artwork.get().findViewById(R.id.pager);
        SlidePageFragment video = (SlidePageFragment) ((PagerAdapter) pager.getAdapter()).getItem(1);
        SurfaceView surface = video.getView().findViewById(R.id.surfaceView);

        // A second surface creation must end the first player and start preparing a new one, so a
        // page that is laid out again never keeps two players.
        surface.performClick();
        createSurface(surface);
        MediaPlayer first = video.mediaPlayer;
        createSurface(surface);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(video.mediaPlayer).getState());
        // Idling completes the preparation, and the page then hides its spinner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, video.getView().findViewById(R.id.progress_dialog).getVisibility());
        // Not on screen yet: no sound, even where the museum plays its videos at once.
        assertFalse(video.mediaPlayer.isPlaying());

        // The controller is private, so its play/pause button is found through the framework's own
        // id named pause.
        Field controller = SlidePageFragment.class.getDeclaredField("mediaController");
        controller.setAccessible(true);
        View playPause = ((MediaController) controller.get(video)).findViewById(
                Resources.getSystem().getIdentifier("pause", "id", "android"));
        // The video page is selected first, so play is pressed while the video is on screen.
        pager.setCurrentItem(1);
        playPause.performClick();
        assertTrue(video.mediaPlayer.isPlaying());
        Thread.sleep(1100);
        // Turning to the image page must pause the video.
        pager.setCurrentItem(0);
        assertFalse(video.mediaPlayer.isPlaying());
        pager.setCurrentItem(1);
        // The second play runs the 2 s video to its end within the settle.
        playPause.performClick();
        Thread.sleep(1100);
        settle();
        assertFalse(video.mediaPlayer.isPlaying());

        artwork.pause().stop().destroy();
        // The video's metric must carry zoom 0 and id 1003. Its time comes from two real waits of
        // about 1.1 s each, 2.2 s in all, hence the check for at least 2.
        assertTrue(idleUntil(() -> server.received("metric/multimedia").stream().anyMatch(m -> m.contains("\"zoom\":0") && m.contains("\"idMultimedia\":1003"))));
        String sent = server.received("metric/multimedia").stream().filter(m -> m.contains("\"idMultimedia\":1003")).findFirst().get();
        assertTrue(sent, new JsonParser().parse(sent).getAsJsonArray().get(0).getAsJsonObject().get("time").getAsInt() >= 2);
    }

    @Test
    public void relatedWorksOpenWithoutLoadedMultimediaAndNeedAStoredArtwork() throws Exception {
        store(1, 1);
        // With the image file gone, loading the multimedia fails and an error dialog shows, yet
        // the related works drawer must still open.
        assertTrue(new File(dataDir, "media/image.png").delete());
        ArtWorkActivity activity = open(101, 1).get();
        assertTrue(alerted(R.string.msg_error));
        SlidingDrawer drawer = activity.findViewById(R.id.drawerI);

        activity.findViewById(R.id.relatedWorks).performClick();
        assertTrue(idleUntil(() -> {
            // The looper clock is moved on inside the wait, so the drawer's opening animation can
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return drawer.isOpened();
        }));

        // Artwork 555 was never stored, so its related works button leaves the drawer closed.
        ArtWorkActivity unknown = open(555, 1).get();
        unknown.findViewById(R.id.relatedWorks).performClick();
        settle();
        assertFalse(((SlidingDrawer) unknown.findViewById(R.id.drawerI)).isOpened());
    }

    @Test
    public void relatedWorksRequestTheServerRefusesLetsTheScreenGo() throws Exception {
        store(1, 1);
        ArtWorkActivity activity = open(101, 1).get();
        // The museum data is replaced with unparseable JSON, so the stub's answer to the related
        // works request fails and the progress dialog must still close.
        Files.write(new File(dataDir, "museums.json").toPath(), "{".getBytes());

        activity.findViewById(R.id.relatedWorks).performClick();
        assertTrue(activity.progressDialog.isShowing());
        assertTrue(idleUntil(() -> !activity.progressDialog.isShowing()));
    }

    @Test
    public void theSurveyOpensInTheWebViewWithTheDeviceId() throws Exception {
        // Artwork 103 of this stored data is a survey: it is shown in the WebView instead of the
        // pager, and the PDF banner and the inclusive view are hidden.
        store(1, 2);
        ArtWorkActivity activity = open(103, 2).get();

        WebView survey = activity.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, survey.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        // The survey URL ends with the id that genUniqueDeviceId gives for this app.
        assertEquals(media("survey.html?device=") + ArtWorkActivity.genUniqueDeviceId(app), shadowOf(survey).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.pdf_banner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.inclusive).getVisibility());
        // A window a script opens, with no tapped link, opens nothing.
        assertFalse(shadowOf(survey).getWebChromeClient().onCreateWindow(survey, false, false, null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void multimediaSyncUpdatesInsertsDeletesAndFailsOnAMissingFile() throws Exception {
        store(1, 1);
        DataSource db = new DataSource(app);
        // The stored rows are set up before opening: 1003 has an outdated stamp, and 1099 no
        // longer exists on the server. The image file is also deleted, so its download fails.
        db.insertMultimediaRecord(app, new Multimedia(1003, "old", 2, "2020-01-01", 101, null));
        db.insertMultimediaRecord(app, new Multimedia(1099, "gone", 1, "2020-01-01", 101, null));
        assertTrue(new File(dataDir, "media/image.png").delete());

        ArtWorkActivity activity = open(101, 1).get();

        assertTrue(alerted(R.string.msg_error));
        // After the sync, 1099 is deleted, 1003 is updated to the server's stamp and now has an
        // .mp4 file, and the failed image 1002 is missing. Because a file failed, the screen
        // builds no pager.
        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
        Map<Integer, String> stamps = db.selectMultimediaStatus(101);
        assertEquals(Set.of(1001, 1003, 1004), stamps.keySet());
        assertEquals("2024-05-01 10:00:00", stamps.get(1003));
        assertTrue(storedPaths(101).get(1003).endsWith(".mp4"));
    }

    @Test
    public void storedFilesTakeTheirFormatFromTheFirstBytes() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A small bitmap is compressed to JPEG to get real JPEG bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Each byte array is paired with the extension at the same index in formats.
        byte[][] files = { jpeg.toByteArray(), Files.readAllBytes(new File(dataDir, "media/image.png").toPath()),
                "GIF89a".getBytes(), "ID3".getBytes(), { -1, -5, 0 }, { 0, 0, 0, 24 }, "ftypmp42".getBytes(), "RIFF".getBytes() };
        String[] formats = { ".jpg", ".png", ".gif", ".mp3", ".mp3", ".mp4", ".mp4", ".mp3" };
        DataSource db = new DataSource(app);
        for (int i = 0; i < files.length; i++)
            db.insertMultimediaRecord(app, new Multimedia(2000 + i, "u", 1, "d", 300, files[i]));

        Map<Integer, String> paths = storedPaths(300);
        for (int i = 0; i < files.length; i++) {
            String path = paths.get(2000 + i);
            assertTrue(path, path.endsWith(formats[i]));
            // The first two entries are images and must still decode from their stored files;
            // every other entry must be stored byte for byte.
            if (i < 2)
                assertNotNull(BitmapFactory.decodeFile(path));
            else
                assertArrayEquals(files[i], Files.readAllBytes(Path.of(path)));
        }
    }

    @Test
    public void drawerShowsArtworkAuthorRelatedShareAndSimpleTips() throws Exception {
        store(1, 1);
        ArtWorkActivity activity = open(101, 1).get();
        TextView title = activity.findViewById(R.id.titleI);
        TextView subtitle = activity.findViewById(R.id.subtitleI);

        // The info button loads the artwork's title and subtitle into the drawer, then opens it;
        // the author button swaps in the author's name and years.
        activity.findViewById(R.id.imageInfo).performClick();
        assertTrue(idleUntil(() -> "The Hourglass".equals(title.getText().toString())));
        assertEquals("1921  Oil on canvas", subtitle.getText().toString());
        settle();
        assertTrue(((SlidingDrawer) activity.findViewById(R.id.drawerI)).isOpened());

        activity.findViewById(R.id.authorInfo).performClick();
        assertTrue(idleUntil(() -> "Elena Rivas".equals(title.getText().toString())));
        assertEquals("1880-1950", subtitle.getText().toString());

        // The second pass runs after museums.json is made unparseable, yet the list must still
        // show the same two works with their icons.
        for (int open = 0; open < 2; open++) {
            activity.findViewById(R.id.relatedWorks).performClick();
            // The title may be the localized string or its English text.
            assertTrue(idleUntil(() -> activity.getString(R.string.related_artwork).equals(title.getText().toString())
                    || "Related Artwork".equals(title.getText().toString())));
            ListView related = activity.getSupportFragmentManager().findFragmentById(R.id.contentInfo).getView().findViewById(R.id.relatedList);
            assertEquals(2, related.getAdapter().getCount());
            View first = related.getAdapter().getView(0, null, related);
            assertEquals("Pendulum", ((TextView) first.findViewById(R.id.list_nombre)).getText().toString());
            assertNotNull(((ImageView) first.findViewById(R.id.list_icon)).getDrawable());
            activity.findViewById(R.id.imageInfo).performClick();
            assertTrue(idleUntil(() -> "The Hourglass".equals(title.getText().toString())));
            Files.write(new File(dataDir, "museums.json").toPath(), "{".getBytes());
        }

        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the viewer path of 1002, the artwork's image.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/viewer/1002"));

        // With no launcher activity for the tips package, a dialog offers to install it, and its
        // positive button opens the store page for that package.
        activity.findViewById(R.id.simpletips).performClick();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_simpletips), shadowOf(install).getTitle().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=mx.eldanix.simpletips"));

        ComponentName simpleTips = new ComponentName("mx.eldanix.simpletips", "mx.eldanix.simpletips.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once a launcher activity is registered, the same button starts it directly, passing
        // ST-101 for artwork 101 in ST_CODE.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(simpleTips);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(simpleTips, launcher);
        activity.findViewById(R.id.simpletips).performClick();
        Intent tips = shadowOf(app).getNextStartedActivity();
        assertEquals("mx.eldanix.simpletips", tips.getComponent().getPackageName());
        assertEquals("ST-101", tips.getStringExtra("ST_CODE"));
    }

    @Test
    public void eachDrawerPanelShowsItsOwnContent() throws Exception {
        store(1, 1);
        ArtWorkActivity activity = open(101, 1).get();
        Fragment text = ArtWorkFragment.newInstance("imageInfo", "Oil on canvas, 1921.", null);
        ArtWorkFragment.newInstance("relatedWorks", "", new ArrayList<>());

        // The fragment is committed now so that its view exists; a text panel must load the given
        // text into its WebView.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentInfo, text).commitNow();
        WebView content = text.getView().findViewById(R.id.content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Oil on canvas, 1921."));
    }

    @Test
    public void pdfRequestChecksTheFieldsAndSendsIt() throws Exception {
        store(1, 1);
        ArtWorkActivity activity = open(101, 1).get();
        TextView name = activity.findViewById(R.id.nameText);
        TextView email = activity.findViewById(R.id.emailText);
        View send = activity.findViewById(R.id.sendButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfPanel).getVisibility());

        // The form starts visible. Sending with empty fields marks both fields as required. An
        // address with nothing after the @ is rejected, and no POST is sent.
        activity.showPdfDataPanel(null);
        send.performClick();
        assertEquals("Campo obligatorio", name.getError().toString());
        assertEquals("Campo obligatorio", email.getError().toString());
        name.setText("Ana Ruiz");
        email.setText("ana@");
        send.performClick();
        assertEquals("Escribe un correo válido", email.getError().toString());
        assertTrue(server.received("send/information/pdf").isEmpty());

        // With valid fields, the form is posted and the confirmation panel shows; the body is
        // form-encoded, so the @ arrives as %40.
        email.setText("ana@example.com");
        send.performClick();
        assertTrue(idleUntil(() -> activity.findViewById(R.id.pdfNotificationPanel).getVisibility() == View.VISIBLE));
        List<String> posts = server.received("send/information/pdf");
        assertTrue(posts.get(0).contains("artWorkId=101"));
        assertTrue(posts.get(0).contains("ana%40example.com"));

        Path data = new File(dataDir, "museums.json").toPath();
        // Renaming artwork 101 in the stub data makes the next request fail, so a toast appears
        // and the form stays open for another try.
        Files.writeString(data, Files.readString(data).replace("\"artWorkId\": 101", "\"artWorkId\": 901"));
        activity.showPdfDataPanel(null);
        send.performClick();
        assertTrue(idleUntil(() -> "It is not possible send info now".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfPanel).getVisibility());

        // Hiding the panel must also hide the PDF banner.
        activity.hidePdfPanel(null);
        assertEquals(View.GONE, activity.findViewById(R.id.pdf_banner).getVisibility());
    }
}
