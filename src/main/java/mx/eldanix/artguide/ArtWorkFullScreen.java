/*
 * Plays a video whose URI arrives in the launching intent, measures how long it really played, and
 * posts that time as a metric when the screen is paused. The custom view's play and pause
 * callbacks, plus the completion listener, add each play interval (start stamp to end stamp) into
 * the running total in time. onPause closes an interval still in progress, calls sendMetrics and
 * then resets the total. The prepared listener keeps the video length in seconds. onResume
 * switches the static ranging flag of SearchServiceBeacons off while this screen is in front, and
 * onPause switches it back on.
 */
package mx.eldanix.artguide;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.core.Metric;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.CustomVideoView;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Response;
import retrofit.Retrofit;

@SuppressWarnings("deprecation")
public class ArtWorkFullScreen extends AppCompatActivity {

    private CustomVideoView videoView;

    private MediaController mediaController;

    /**
     * time adds up milliseconds and is converted to seconds only when logged or sent, while
     * duration is already in seconds.
     */
    private long timeStamp_start, timeStamp_end, time = 0, duration;

    /**
     * Set once in onCreate, so every metric sent by this instance carries the same date, even
     * across several pauses.
     */
    private String createDate;

    /**
     * Falls back to 0 when the intent has no "multimediaId" extra.
     */
    private int multimediaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.artwork_fullscreen);


        videoView = (CustomVideoView) findViewById(R.id.videoView);

        int height = videoView.getLayoutParams().height;
        int width = videoView.getLayoutParams().width;

        WindowManager window = getWindowManager();
        Display display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

            @Override
            public void onPlay() {
                // Play

                timeStamp_start = System.currentTimeMillis();
                Log.d("FullscreenVM", "Play at: " + time / 1000);
            }

            @Override
            public void onPause() {
                // Pause
                timeStamp_end = System.currentTimeMillis();

                // Adds the elapsed milliseconds, for example a start at 10,000 and a pause at
                // 25,500 add 15,500 ms, which is logged as 15 s because of integer division.
                time += (timeStamp_end - timeStamp_start);
                Log.d("FullscreenVM", "Paused at: " + time / 1000);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                timeStamp_end = System.currentTimeMillis();
                // Reaching the end closes the last interval the same way a pause does.
                time += (timeStamp_end - timeStamp_start);
                Log.d("FullscreenVM", "finished at: " + time / 1000);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // getDuration is in milliseconds, and integer division truncates, so 95,800 ms is
                // stored as 95.
                duration = mp.getDuration() / 1000;

            }
        });

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        // The "path" extra is parsed as it stands into the URI the view plays.
        final Uri uri = Uri.parse(getIntent().getStringExtra("path"));


        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();

        createDate = ArtWorkActivity.getCurrentTimeStamp();
        multimediaId = getIntent().getIntExtra("multimediaId", 0);

        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // count the interval still running when the screen is left
            if (videoView.isPlaying()) {
                timeStamp_end = System.currentTimeMillis();
                time += (timeStamp_end - timeStamp_start);
                // A later pause of the video counts only from here.
                timeStamp_start = timeStamp_end;
            }
        } catch (Exception e) {
        }

        Log.d("FullscreenVM", "Closed at: " + time / 1000);

        // Each metric holds the time since the last one was sent.
        sendMetrics();
        time = 0;

        // Pairs with onResume, which turned ranging off while the video was showing.
        SearchServiceBeacons.rangingMode = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ranging stays off for as long as this screen is in the foreground.
        SearchServiceBeacons.rangingMode = false;
    }

    public void sendMetrics() {
        try {
            Log.d("FullscreenVM", "Sending Metrics for SignLanguage...");


            // The sound output code is 0 when NOISELESS is false, 1 when it is true without
            // headphones, and 2 when it is true with headphones.
            Log.d("FullscreenVM", "TOTAL TIME FOR SignLanguage video of multimediaId=" + multimediaId + "  of duration " + duration + " is " + time / 1000 + " seconds... with sound output=" + (SearchServiceBeacons.NOISELESS ? (ArtWorkActivity.headphones ? 2 : 1) : 0) + ".... and Battery Level= " + ArtWorkActivity.getBatteryLevel(ArtWorkFullScreen.this)
                + ",  DeviceId=" + ArtWorkActivity.genUniqueDeviceId(ArtWorkFullScreen.this) + "DateStamp: " + createDate);

            List<Metric> metrics = new ArrayList<>();
            Metric metric;

            // Played time and duration are sent as strings of whole seconds, for example 15,500 ms
            // becomes "15".
            metric = new Metric(multimediaId, ArtWorkActivity.genUniqueDeviceId(ArtWorkFullScreen.this), time / 1000 + "", createDate, duration + "", 1, SearchServiceBeacons.NOISELESS ? (ArtWorkActivity.headphones ? 2 : 1) : 0
                , ArtWorkActivity.getBatteryLevel(ArtWorkFullScreen.this));
            metrics.add(metric);

            // Sets up the connection before apiService is used for the call below.
            BaseActivity.setConnection();
            // The request is queued asynchronously, and its callbacks only log the result.
            BaseActivity.apiService.sendMetricsMultimedia(metrics, Singleton.getSelectedLang(ArtWorkFullScreen.this)).enqueue(new retrofit.Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    // Only a 201 status is logged as success, and any other status is ignored.
                    if (response.code() == 201) {

                        Log.d("FullscreenVM", "Metrics about Audio multimedia signal language were successfully sent");

                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    Log.e("FullscreenVM", "FAILURE sending metrics about multimedia videos signal language!");

                }
            });

        } catch (Exception e) {
            // Any exception while building or queuing the request is only logged, so onPause still
            // goes on.
            Log.e("FullscreenVM", "Exception while sending metrics about multimedia of Audios!");
        }
    }

}
