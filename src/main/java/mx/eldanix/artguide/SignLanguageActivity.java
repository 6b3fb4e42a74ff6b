/*
 * Plays a video whose address comes in the intent's "url" extra and measures how long it was
 * actually played. The custom view's play and pause callbacks, the completion callback and the
 * activity's onPause each add the span since the last play start to the running total in time,
 * counted in milliseconds. On every onPause the total, in whole seconds, is sent as one Metric
 * through the shared API service, together with the video length, artwork id, device id, battery
 * level and sound-output code. The total is then reset. The prepared callback supplies the video
 * length used in that report.
 */
package mx.eldanix.artguide;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.core.Metric;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.CustomVideoView;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SignLanguageActivity extends AppCompatActivity {
    private CustomVideoView videoView;
    private int artWorkId;
    /**
     * Playback time in milliseconds gathered since the last report; onPause clears it after each
     * send.
     */
    private long time=0;
    /**
     * Wall-clock time of the latest play start; a pause, completion or activity pause adds the gap
     * from here to time.
     */
    private long timeStamp_start;
    private long timeStamp_end;
    /**
     * Video length in whole seconds, set once the player is prepared; it stays 0 if a report goes
     * out before that.
     */
    private long duration;
    /**
     * Taken once in onCreate, so every report sent from this screen carries the same stamp.
     */
    private String createDate;
    private MediaController mediaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_language_activity);

        videoView = (CustomVideoView) findViewById(R.id.videoView);

        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

            @Override
            public void onPlay() {
                timeStamp_start = System.currentTimeMillis();
                Log.d("SignLanguage_Metrics", "Play at: "+(time/1000));
            }

            @Override
            public void onPause() {
                timeStamp_end = System.currentTimeMillis();
                // A play at 10,000 ms and a pause at 14,500 ms add 4,500 ms, which the log shows
                // as 4 s by integer division.
                time+=(timeStamp_end-timeStamp_start);
                Log.d("SignLanguage_Metrics", "Paused at: "+(time/1000));
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                timeStamp_end = System.currentTimeMillis();
                time+=(timeStamp_end-timeStamp_start);
                Log.d("SignLanguage_Metrics", "finished at: "+(time/1000));
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // getDuration is in milliseconds and integer division drops the remainder, so
                // 95,400 ms becomes 95.
                duration=mediaPlayer.getDuration()/1000;
            }
        });

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        Intent intent = getIntent();
        Uri uri = Uri.parse(intent.getStringExtra("url"));

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();

        //stamp to send metadata
        createDate = ArtWorkActivity.getCurrentTimeStamp();

        // Defaults to 0 when the extra is absent.
        artWorkId = getIntent().getIntExtra("artWorkId", 0);

        //play
        videoView.start();


    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (videoView.isPlaying()) {
                timeStamp_end = System.currentTimeMillis();
                time += (timeStamp_end - timeStamp_start);
                // A later pause or the end of the video counts only from here.
                timeStamp_start = timeStamp_end;
            }
        }catch(Exception ex){

        }
        Log.d("SignLanguage_Metrics", "Closed at: "+ (time/1000));
        // Runs on every pause, each send holding the playback since the last one.
        sendMetrics();
        // Cleared only after sendMetrics has read it into the Metric, so the next report counts
        // from zero.
        time = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the static ranging flag on SearchServiceBeacons each time this screen comes to
        // the front.
        SearchServiceBeacons.rangingMode = false;
    }

    /*
    * Closes the activity with a slide-out transition.
    */
    @Override
    public void onBackPressed() {
        finish();
        // Called after finish: the 0 means no entering animation, so only this screen slides out
        // to the right.
        overridePendingTransition(0, R.anim.transition_to_right_out);
    }

    /**
     * Builds one Metric from the current totals and posts it asynchronously. Any exception while
     * building or enqueuing is logged and swallowed, so onPause carries on and still resets time.
     */
    public void sendMetrics() {
        try {
            Log.d("SignLanguage_Metrics", "Sending Metrics for SignLanguage...");
            Log.d("SignLanguage_Metrics","TOTAL TIME FOR SignLanguage video of artWorkId="+artWorkId+"  of duration "+ duration + " is " + (time / 1000) +
                    " seconds... with sound output="+(SearchServiceBeacons.NOISELESS?(ArtWorkActivity.headphones?2:1):0)+"...." +
                    " and Battery Level= "+ArtWorkActivity.getBatteryLevel(this)+",  DeviceId="+ ArtWorkActivity.genUniqueDeviceId(this)+
                    "DateStamp: "+ createDate);

            List<Metric> lstMetrics = new ArrayList<>();
            Metric metric;
            // Sound output is coded 0 when NOISELESS is off, 1 when it is on without headphones
            // and 2 with headphones. Seconds played use integer division, so 2,999 ms is sent as
            // "2".
            metric = new Metric(
                    artWorkId,
                    ArtWorkActivity.genUniqueDeviceId(this),
                    time/1000 + "",
                    createDate,
                    Long.toString(duration),
                    1,
                    SearchServiceBeacons.NOISELESS?(ArtWorkActivity.headphones?2:1):0,
                    ArtWorkActivity.getBatteryLevel(this)
            );
            lstMetrics.add(metric);

            // Runs before the static apiService is used in the next line.
            BaseActivity.setConnection();
            BaseActivity.apiService.sendMetricsMultimediaVideos(lstMetrics,Singleton.getSelectedLang(this)).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    // Only a 201 reply is logged; any other status code passes without notice.
                    if (response.code() == 201) {
                        Log.d("SignLanguage_Metrics","Metrics about Audio multimedia signal language were successfully sent");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("SignLanguage_Metrics","FAILURE sending metrics about multimedia videos signal language!");
                }
            });
        }
        catch(Exception ex){
            Log.e("SignLanguage_Metrics","Exception while sending metrics about multimedia of Audios!");
        }
    }
}
