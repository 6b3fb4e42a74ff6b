/*
 * Custom audio player view that inflates a layout with a sliding drawer, a play button, a seek bar
 * and time labels. It streams one URL through a MediaPlayer and can read a text aloud with
 * TextToSpeech when the track ends. The host calls setWakeLock before any playback, then setPath,
 * which prepares the player asynchronously; onPrepared, or a button click once prepared, then
 * drives playAudio, which toggles between play and pause. Playing intervals are timed by playAudio
 * and recordTime into a running total, and stopAudio releases the player and sends that total as a
 * metric. While audio plays, SearchServiceBeacons.rangingMode is switched off and a proximity wake
 * lock is held.
 */
package mx.eldanix.artguide.objects;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mx.eldanix.artguide.ArtWorkActivity;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.Metric;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AudioComponent extends RelativeLayout implements View.OnClickListener, TextToSpeech.OnInitListener {

    private SlidingDrawer slidingDrawer;
    private TextView current_time, total_time;
    private Button player_play;
    private SeekBar seekBar;
    /**
     * Null until setPath runs, and null again after stopAudio releases it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Created on the constructing thread, so the progress runnable is reposted to that thread's
     * looper.
     */
    private Handler seekHandler = new Handler();
    private Runnable run;
    private ProgressBar progress;
    /**
     * Playback position in milliseconds to resume from. It is set on pause and by dragging the
     * seek bar, and reset to 0 by setPath and when a finished track is restarted.
     */
    private int posActual = 0;
    private Button button1,button2;
    private TextToSpeech textToSpeech;
    private HashMap<String, String> utterParam;
    /**
     * Becomes true in onPrepared; clicks on the play button do nothing before that.
     */
    private Boolean isAudioPrepared = false;
    private Context context;
    /**
     * Created by setWakeLock. playAudio, pauseAudioAndClose, stopAudio and the completion listener
     * all use it without a null check, so setWakeLock must run first.
     */
    private PowerManager.WakeLock wakeLock;
    private Activity activity;
    // Proximity screen-off wake lock level, looked up by reflection when available
    private int wakeLockFlags = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    private PowerManager powerManager;
    /**
     * Total milliseconds played, summed by recordTime over every recorded interval and reported in
     * whole seconds by sendMetrics.
     */
    private long time;
    private int idMultimedia;
    /**
     * Set when playback starts; recordTime measures the interval from here.
     */
    private long timeStamp_start;
    private long timeStamp_end;
    /**
     * Timestamp string from the last recordTime call; it stays null if nothing was ever recorded.
     */
    private String createDate;
    /**
     * Track length in whole seconds, computed in onPrepared.
     */
    private int audioDuration;
    private UtteranceProgressListener utterListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            utteranceId.equals("utterID");
        }

        @Override
        public void onError(String utteranceId) {
            utteranceId.equals("utterID");
        }

        @Override
        public void onStart(String utteranceId) {
            utteranceId.equals("utterID");
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            utteranceId.equals("utterID");
        }
    };


    public AudioComponent(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    public AudioComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    public AudioComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    public AudioComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    /**
     * Inflates the player layout into this view; the child views are looked up in onFinishInflate.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_audio, this);
    }

    @SuppressWarnings("deprecation")
    public void setWakeLock(Activity activity) {
        this.activity = activity;
        try{
            Field f = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            wakeLockFlags = f.getInt(null);
        }
        catch(Throwable ignore){ }
        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(wakeLockFlags,activity.getLocalClassName());
    }

    @Override
    protected void onFinishInflate() {
        // Finds the child views and starts the speech engine, whose onInit is called back later.
        // It then sets up the progress updater, the seek listener and the click handler.
        super.onFinishInflate();
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        current_time = (TextView) findViewById(R.id.current_time);
        total_time = (TextView) findViewById(R.id.total_time);
        player_play = (Button) findViewById(R.id.playBtn);
        seekBar = (SeekBar) findViewById(R.id.progress_audio);
        progress = (ProgressBar) findViewById(R.id.progress);
        textToSpeech = new TextToSpeech(getContext(), this);
        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Refreshes the elapsed label and the seek bar from the player position, and reposts
        // itself every second while playing, so the chain ends once playback stops. Example:
        // 125400 ms gives min 2, remainder 5400 and seg 5, shown as 02:05.
        run = new Runnable() {
            @Override
            public void run() {
                try{
                    int time = mediaPlayer.getCurrentPosition();
                    float secs = (float) time;
                    int min = (int) Math.floor(secs/60000);
                    float rem = secs % 60000;
                    int seg = (int) Math.floor(rem/1000);
                    String minutes = String.valueOf((min<10) ? "0" + min : min);
                    String seconds = String.valueOf((seg<10) ? "0" + seg : seg);
                    current_time.setText(minutes + ":" + seconds);
                    seekBar.setProgress(time);
                    if (mediaPlayer.isPlaying())
                        seekHandler.postDelayed(run, 1000);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int originalProgress;
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = seekBar.getProgress();
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser && mediaPlayer != null){
                    // Progress is in milliseconds because the max is the duration set in
                    // onPrepared, so it goes straight to seekTo, and playAudio resumes from there.
                    mediaPlayer.seekTo(progress);
                    posActual = progress;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        player_play.setOnClickListener(this);
    }

    /**
     * Starts loading a new track. It shows the spinner and the play button, builds a player whose
     * stream depends on NOISELESS, wires the completion and prepared listeners and calls
     * prepareAsync, so it returns before the audio is ready. An isReading value of 1 makes the
     * completion listener speak textToSpeach.
     */
    public void setPath(String url, final boolean autoPlay, final int isReading, final String textToSpeach, int idMultimedia) {
        this.idMultimedia=idMultimedia;
        posActual = 0;
        player_play.setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        mediaPlayer = new MediaPlayer();
        //This allows audio to be played in silent and vibrate mode too!
        if (SearchServiceBeacons.NOISELESS) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Turns ranging back on after playAudio switched it off, adds the interval played
                // to the end and lets the screen go as a pause does.
                SearchServiceBeacons.rangingMode = true;
                recordTime();
                if (wakeLock.isHeld())
                    wakeLock.release();
                if (slidingDrawer.isOpened()) {
                    player_play.setBackgroundResource(R.drawable.player_play);
                    slidingDrawer.animateClose();
                }
                // QUEUE_FLUSH in speakOut drops any speech already queued before this text.
                if(isReading==1)
                    speakOut(textToSpeach);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                progress.setVisibility(GONE);
                // The seek bar's range equals the duration in milliseconds, so its progress and
                // seekTo share one unit.
                seekBar.setMax(mediaPlayer.getDuration());
                setTotalTime();
                isAudioPrepared = true;
                if (autoPlay)
                    playAudio();

                // Integer division truncates; for example, 125400 ms gives 125 seconds.
                audioDuration=mediaPlayer.getDuration()/1000;

            }
        });
        // If this throws, onPrepared never runs: the spinner goes and clicks are ignored.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException |
                SecurityException |
                IllegalStateException |
                IOException e) {
            e.printStackTrace();
            progress.setVisibility(GONE);
        }
    }

    /**
     * Formats the duration as mm:ss the same way the progress runnable does; for example, 59999 ms
     * gives min 0 and seg 59, shown as 00:59.
     */
    private void setTotalTime() {
        float secs = (float) mediaPlayer.getDuration();
        int min = (int) Math.floor(secs/60000);
        float rem = secs % 60000;
        int seg = (int) Math.floor(rem/1000);
        String minutes = String.valueOf((min<10) ? "0" + min : min);
        String seconds = String.valueOf((seg<10) ? "0" + seg : seg);
        total_time.setText(minutes + ":" +seconds);
    }

    /**
     * Pauses without recording time or releasing the wake lock, unlike the pause branch of
     * playAudio.
     */
    public void pauseAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                posActual = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Pauses, adds the elapsed interval to the total, closes the drawer and releases the wake
     * lock, but leaves SearchServiceBeacons.rangingMode unchanged. It does nothing unless audio is
     * playing.
     */
    public void pauseAudioAndClose() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                recordTime();
                posActual = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                player_play.setBackgroundResource(R.drawable.player_play);
                slidingDrawer.animateClose();
                if (wakeLock.isHeld())
                    wakeLock.release();
            }
        }
    }


    /**
     * Adds the running interval first, because isPlaying cannot be asked once the player is
     * released. It then releases the player and the wake lock and sends the accumulated metric.
     * Speech is stopped and shut down even when there is no player.
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                recordTime();
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            if (wakeLock.isHeld())
                wakeLock.release();

            sendMetrics();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onClick(View view) {
        if (isAudioPrepared)
            playAudio();
    }

    /**
     * Returns false when no player exists, so it can be called before setPath or after stopAudio.
     */
    public boolean isPlaying(){
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    /**
     * Toggles playback and needs a prepared player. If paused or stopped, it resumes from
     * posActual (rewinding first at the end), turns beacon ranging off, opens the drawer and takes
     * the wake lock. If playing, it records the interval, saves the position and reverses those
     * steps.
     */
    public void playAudio() {
        if(!mediaPlayer.isPlaying()) {
            // A finished track reports a position equal to its duration, so it restarts from 0
            // instead of from the saved position.
            if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(0);
                posActual = 0;
            }
            SearchServiceBeacons.rangingMode=false;
            //METRICS
            timeStamp_start= System.currentTimeMillis();
            player_play.setBackgroundResource(R.drawable.player_pause);
            mediaPlayer.seekTo(posActual);
            mediaPlayer.start();
            slidingDrawer.animateOpen();
            // This hint is shown only when Singleton's CURRENT_MUSEUM_ID matches the value tested
            // here.
            if(Singleton.getInstance().CURRENT_MUSEUM_ID==36)
                Toast.makeText(getContext(), "Plug in headphones or approach the device to your ear", Toast.LENGTH_LONG).show();
            if(!wakeLock.isHeld()){
                wakeLock.acquire();
            }
        }else{
            //METRICS
            SearchServiceBeacons.rangingMode=true;
            recordTime();
            player_play.setBackgroundResource(R.drawable.player_play);
            posActual = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            slidingDrawer.animateClose();
            if(wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
        // Runs the updater once now: it refreshes the labels and, if playback has just started,
        // begins the one-second repost chain.
        run.run();
    }

    @Override
    public void onInit(int status) {
        utterParam = new HashMap<String,String>();
        utterParam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"utterID");
        if(status == TextToSpeech.SUCCESS){
            int result = textToSpeech.setLanguage(Locale.getDefault());
            textToSpeech.setPitch(1);
            textToSpeech.setSpeechRate(1);
            if(result==TextToSpeech.LANG_MISSING_DATA ||
                    result==TextToSpeech.LANG_NOT_SUPPORTED){
                textToSpeech.setLanguage(Locale.US);
            }
        }
        else
            Log.e("TTS", "Initilization Failed");
    }

    /**
     * Lollipop and later use the speak overload that takes an utterance ID string; older releases
     * pass the ID in a parameter map.
     */
    private void speakOut(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            apiGreater21(text);
        } else {
            apiUnder20(text);
        }
    }

    @SuppressWarnings("deprecation")
    private void apiUnder20(String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utterID");

        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void apiGreater21(String text) {
        // The utterance ID is derived from this view's hash code.
        String myUtteranceID = "" + this.hashCode();
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, myUtteranceID);
    }

    /**
     * Builds one Metric for the accumulated seconds and posts it asynchronously with the selected
     * language. A 201 response is logged as success and other responses are ignored; failures and
     * exceptions are only logged.
     */
    public void sendMetrics(){
        try {
            Log.d("MetricsMultimedia", "Sending Metrics for AUDIOS...");
            Log.d("MetricsMultimedia","TOTAL TIME FOR MULTIMEDIA "+idMultimedia+" with type Audio (0) of duration "+audioDuration+" is "+(time/1000)+" seconds... with sound output="+(SearchServiceBeacons.NOISELESS?(ArtWorkActivity.headphones?2:1):0)+"...." +
                    " and Battery Level="+ArtWorkActivity.getBatteryLevel(getContext())+",  DeviceId="+ArtWorkActivity.genUniqueDeviceId(getContext())+"DateStamp: "+createDate);
            List<Metric> metrics = new ArrayList<>();
            Metric onemetric;
            // sound output: 2 = headphones, 1 = phone speakers, 0 = normal audio
            onemetric= new Metric(idMultimedia,ArtWorkActivity.genUniqueDeviceId(getContext()),""+time/1000,createDate,audioDuration+"",0,SearchServiceBeacons.NOISELESS?(ArtWorkActivity.headphones?2:1):0,ArtWorkActivity.getBatteryLevel(getContext()));
            metrics.add(onemetric);
            // Called before BaseActivity.apiService is used on the next line.
            BaseActivity.setConnection();
            BaseActivity.apiService.sendMetricsMultimedia(metrics, Singleton.getSelectedLang(getContext())).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    if(response.code()==201){
                        Log.d("MetricsMultimedia","Metrics about Audio multimedia were successfully sent");
                    }
                    }
                @Override
                public void onFailure(Throwable t) {
                    Log.e("MetricsMultimedia","FAILURE sending metrics about multimedia of Audios!");
                }
            });
        }catch(Exception e){
            Log.e("MetricsMultimedia","Exception while sending metrics about multimedia of Audios!");
        }
    }

    /**
     * Adds the interval since timeStamp_start to time and stamps createDate; callers invoke it
     * only at the end of a playing interval. Example: a start of 1000 and an end of 31500 add
     * 30500 ms.
     */
    private void recordTime() {
        timeStamp_end = System.currentTimeMillis();
        createDate=ArtWorkActivity.getCurrentTimeStamp();
        time+=timeStamp_end-timeStamp_start;
        Log.d("MetricsMultimedia","ADDED TIME TO MULTIMEDIA "+idMultimedia+" with type audio (0) of "+((timeStamp_end-timeStamp_start)/1000)+" secs");
    }
}
