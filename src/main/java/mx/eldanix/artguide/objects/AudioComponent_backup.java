/*
 * Custom audio player view that inflates a layout with a sliding drawer, a play button, a seek bar
 * and time labels. It streams one URL through a MediaPlayer on the music stream and can read a
 * text aloud with TextToSpeech after the track ends. setPath builds and prepares the player
 * asynchronously; onPrepared, or a button click once prepared, then calls playAudio, which toggles
 * between play and pause and restarts the one-second progress updater. stopAudio releases both the
 * player and the speech engine, and a later setPath recreates them.
 */
package mx.eldanix.artguide.objects;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import mx.eldanix.artguide.R;

public class AudioComponent_backup extends RelativeLayout implements View.OnClickListener, TextToSpeech.OnInitListener {

    private SlidingDrawer slidingDrawer;
    private TextView current_time, total_time;
    private Button player_play;
    private SeekBar seekBar;
    /**
     * Null until setPath runs, and null again after stopAudio.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Bound to the constructing thread's looper; the progress runnable is reposted through it.
     */
    private Handler seekHandler = new Handler();
    private Runnable run;
    private ProgressBar progress;
    /**
     * Resume position in milliseconds. It is set on pause and by the seek bar, and cleared by
     * setPath and when a finished track is restarted.
     */
    private int posActual = 0;
    private TextToSpeech textToSpeech;
    private HashMap<String, String> utterParam;
    /**
     * Set by onPrepared and cleared by stopAudio; onClick checks it before playing.
     */
    private Boolean isAudioPrepared = false;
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

    public AudioComponent_backup(Context context) {
        super(context);
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    public AudioComponent_backup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    public AudioComponent_backup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    public AudioComponent_backup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    /**
     * Inflates the player layout into this view; the children are looked up in onFinishInflate.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_audio, this);
    }

    @Override
    protected void onFinishInflate() {
        // Finds the child views and starts the speech engine, whose onInit comes back later. It
        // then sets up the progress updater, the seek listener and the click handler.
        super.onFinishInflate();

        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        current_time = (TextView) findViewById(R.id.current_time);
        total_time = (TextView) findViewById(R.id.total_time);
        player_play = (Button) findViewById(R.id.playBtn);
        seekBar = (SeekBar) findViewById(R.id.progress_audio);
        progress = (ProgressBar) findViewById(R.id.progress);
        textToSpeech = new TextToSpeech(getContext(), this);


        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Shows the position as mm:ss and moves the seek bar, reposting itself each second only
        // while playing. Example: 61500 ms gives min 1, remainder 1500 and seg 1, shown as 01:01.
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
                    // Progress is in milliseconds, since the max is the duration set in
                    // onPrepared. playAudio resumes from there.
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
     * Loads a new track. It resets the resume position, shows the spinner and the play button,
     * creates a player with completion and prepared listeners and starts prepareAsync, so it
     * returns before the audio is ready. An isReading value of 1 makes the end of the track speak
     * textToSpeach.
     */
    public void setPath(String url, final boolean autoPlay, final int isReading, final String textToSpeach) {

        posActual = 0;
        // stopAudio shut the speech engine down; a new track gets a new one.
        if (textToSpeech == null)
            textToSpeech = new TextToSpeech(getContext(), this);
        player_play.setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);

        mediaPlayer = new MediaPlayer();
        //This allows audio to be played in silent and vibrate mode too!
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resets the button and closes the drawer only if the drawer is still open when
                // the track completes.
                if (slidingDrawer.isOpened()) {
                    player_play.setBackgroundResource(R.drawable.player_play);
                    slidingDrawer.animateClose();
                }
                // QUEUE_FLUSH in speakOut drops any speech already queued.
                if(isReading==1)
                    speakOut(textToSpeach);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                progress.setVisibility(GONE);
                // The seek bar's range equals the duration in milliseconds, matching the unit of
                // seekTo.
                seekBar.setMax(mediaPlayer.getDuration());

                setTotalTime();

                isAudioPrepared = true;
                if (autoPlay)
                    playAudio();
            }
        });
        // If this throws, onPrepared never runs: the spinner goes and playback cannot start.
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
     * Formats the duration as mm:ss; for example, 185000 ms gives min 3, remainder 5000 and seg 5,
     * shown as 03:05.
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
     * Releases the player and shuts down speech; neither is recreated here, so clicks are ignored
     * until setPath runs again.
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            // Stop and reset come before release. Nulling the field afterwards makes the seek
            // listener ignore drags.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isAudioPrepared = false;
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (isAudioPrepared)
            playAudio();
    }



    /**
     * Toggles playback and assumes a prepared, non-null player. When not playing, it rewinds a
     * finished track, resumes from posActual, shows the pause icon and opens the drawer. When
     * playing, it saves the position, pauses, shows the play icon and closes the drawer.
     */
    public void playAudio() {
        if(!mediaPlayer.isPlaying()) {
            // At the end of a track the position equals the duration, so playback restarts from 0
            // rather than from posActual.
            if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(0);
                posActual = 0;
            }

            player_play.setBackgroundResource(R.drawable.player_pause);
            mediaPlayer.seekTo(posActual);
            mediaPlayer.start();
            slidingDrawer.animateOpen();
        }else{
            player_play.setBackgroundResource(R.drawable.player_play);
            posActual = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            slidingDrawer.animateClose();
        }
        // Refreshes the labels once and, after a start, begins the one-second repost chain.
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
     * Lollipop and later pass the utterance ID as a string argument; earlier releases pass it in a
     * parameter map.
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
        // The utterance ID comes from this view's hash code.
        String myUtteranceID = "" + this.hashCode();
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, myUtteranceID);
    }
}
