/*
 * Shows one page of a slide pager as either an image (media 1) or a video (media 2), using
 * settings that newInstance stores in the argument bundle and onCreate reads back. For images,
 * Glide loads a bitmap and setAspect scales it, sets the zoom limits on the TouchImageView, and
 * builds a thumbnail whose rectangle drawRectImageMini moves to follow the visible region. For
 * videos, a MediaPlayer is built once the surface exists, prepared asynchronously, and driven by a
 * MediaController; starting and pausing playback switch the shared
 * SearchServiceBeacons.rangingMode flag. Each pause, completion or loss of visibility adds the
 * played span through recordTime, and onDestroy sends the total as a single Metric through
 * sendMetrics.
 */
package mx.eldanix.artguide.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.ArtWorkActivity;
import mx.eldanix.artguide.ArtWorkFullScreen;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.Metric;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.RectCanvas;
import mx.eldanix.artguide.objects.TouchImageView;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SlidePageFragment extends Fragment {

    // Permission needed to write on disk device
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Argument keys written by newInstance and read by onCreate; renaming one on only one side
     * makes the lookup fall back to the type's default value.
     */
    private static final String MEDIA = "media"; //to know if there are Images or Video
    private static final String URL = "url";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String MULTIMEDIA_ID = "id";
    private static final String AUTOPLAY = "autoplay";
    /**
     * 1 selects the image layout and 2 the video layout; any other value, including the -1 set
     * when arguments are missing, makes onCreateView return null.
     */
    private int media;
    /**
     * Identifies the item in the sent metric and in the full-screen intent; 0 when there are no
     * arguments.
     */
    private int multimediaId;

    private String url;
    private int width; //for images
    private int height; //for images
    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
     * runnables posted to it run there.
     */
    private Handler handler = new Handler();
    private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    //VIDEO CONTROLS
    private SurfaceView surface; //for video
    /**
     * Null until the video surface is first created; on each later surfaceCreated the old player
     * is released and replaced, and onDestroy releases the last one.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created only in onPrepared while the page is visible, so it stays null on image pages and
     * until a visible video has prepared.
     */
    private MediaController mediaController;


    //METRICS
    private long timeStamp_start;
    private long timeStamp_end;
    /**
     * Milliseconds summed over every recorded span; sendMetrics reports time/1000, so 2500 ms is
     * sent as 2.
     */
    private long time;
    /**
     * Date of the latest recordTime call, sent as the metric's date.
     */
    private String createDate;
    /**
     * Whole seconds taken from getDuration in milliseconds, e.g. 95400 ms gives 95.
     */
    private int videoDuration;

    /**
     * Stores every setting in the argument bundle so it survives the fragment being recreated, and
     * retains the instance so the player and the time counters persist across configuration
     * changes. width and height are the page size that setAspect compares with the bitmap's ratio.
     */
    public static SlidePageFragment newInstance(int media, String url, int multimediaId, int width, int height, boolean autoplay) {
        SlidePageFragment fragment = new SlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(MEDIA, media);
        args.putString(URL, url);
        args.putInt(WIDTH, width);
        args.putInt(HEIGHT, height);
        args.putInt(MULTIMEDIA_ID, multimediaId);
        args.putBoolean(AUTOPLAY, autoplay);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public int getMultimediaId() {
        return multimediaId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        media = (getArguments() != null) ? getArguments().getInt(MEDIA) : -1;
        url = (getArguments() != null) ? getArguments().getString(URL) : "";
        width = (getArguments() != null) ? getArguments().getInt(WIDTH) : 0;
        height = (getArguments() != null) ? getArguments().getInt(HEIGHT) : 0;
        multimediaId = (getArguments() != null) ? getArguments().getInt(MULTIMEDIA_ID) : 0;
        autoplay = (getArguments() != null) ? getArguments().getBoolean(AUTOPLAY) : false;
    }

    private TouchImageView bmImage;
    private ImageView minImage;
    /**
     * Thumbnail size in pixels, set in setAspect and used by drawRectImageMini to turn the zoom
     * view's fractions into positions on the thumbnail.
     */
    private float heightImageMini;
    private float widthImageMini;
    private RelativeLayout canvasV;
    private RectCanvas rectCanvas;
    /**
     * Becomes true on the first change away from the starting zoom and is never cleared, so
     * isZoomed reports whether the user ever zoomed this page.
     */
    private boolean zoomed;
    /**
     * The zoom right after setAspect applies finalZoom; onMove compares against it to detect the
     * first user zoom.
     */
    float originalZoom;
    private boolean autoplay;

    /**
     * The bitmap most recently delivered by Glide, kept by setAspect.
     */
    private Bitmap bitmap=null;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView;

        switch (media) {
            case 1:
                //Image
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_slide_image, container, false);
                canvasV = (RelativeLayout) rootView.findViewById(R.id.imageMiniCanvas);
                bmImage = (TouchImageView) rootView.findViewById(R.id.image_slide);
                minImage = (ImageView) rootView.findViewById(R.id.image_mini);

                Log.d("ZOOM", "Pic is here: " + url);
                // asBitmap passes the decoded Bitmap to the SimpleTarget, which scales it itself
                // instead of having Glide bind it to a view.
                Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // A page swiped away and detached meanwhile has no screen to fit.
                        if (getActivity() != null)
                            setAspect(resource);

                    }
                });

                break;
            case 2:
                //Video
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_slide_video, container, false);

                // Visible until preparation completes or the setup throws.
                final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_dialog);

                // Parsed once and reused each time the surface is recreated.
                final Uri uri = Uri.parse(url);

                surface = (SurfaceView) rootView.findViewById(R.id.surfaceView);
                SurfaceHolder holder = surface.getHolder();
                // A long press opens the video full screen, passing the same url and id under the
                // extras path and multimediaId.
                surface.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent myIntent = new Intent(SlidePageFragment.this.getContext(), ArtWorkFullScreen.class);
                        myIntent.putExtra("path", SlidePageFragment.this.url);
                        myIntent.putExtra("multimediaId", SlidePageFragment.this.multimediaId);
                        SlidePageFragment.this.startActivity(myIntent);
                        return true;
                    }
                });

                // Before the player has prepared on a visible page, mediaController is null and a
                // tap does nothing.
                surface.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SlidePageFragment.this.mediaController != null)
                            SlidePageFragment.this.mediaController.show();
                    }
                });

                // The player is built only once the surface exists, because setDisplay needs a
                // live holder. Each surfaceCreated call creates a new MediaPlayer and releases the
                // one before it.
                holder.addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format,
                                               int width, int height) {
                        Log.d("GifHeaderParser", "surfaceChanged called");
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("GifHeaderParser", "surfaceDestroyed called");
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("GifHeaderParser", "surfaceCreated called");
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        // Marks the page visible before preparing, so the isMenuVisible check in
                        // onPrepared passes unless the page is hidden before preparation finishes.
                        SlidePageFragment.this.setMenuVisibility(true);
                        try {
                            // With NOISELESS the sound goes to the voice-call stream, which plays
                            // through the earpiece; otherwise it uses the music stream. The stream
                            // type is set before preparing.
                            if (SearchServiceBeacons.NOISELESS) {
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                            } else {
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                            // Throws on a source that cannot be used; the catch below then hides
                            // the progress bar.
                            mediaPlayer.setDataSource(uri.toString());

                            mediaPlayer.setDisplay(holder);
                            // Returns at once. The listeners attached afterwards are still in
                            // time, because the player reports through the looper of the thread
                            // running this callback, and that looper cannot deliver anything until
                            // the callback returns.
                            mediaPlayer.prepareAsync();

                            // On completion beacon ranging resumes and the span just played is
                            // added to time.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    SearchServiceBeacons.rangingMode = true;
                                    recordTime();
                                }
                            });

                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    // The progress bar is hidden whether or not the page is
                                    // visible.
                                    progressBar.setVisibility(View.GONE);
                                    // A page that prepared while hidden gets no controller, no
                                    // touch handler and no surface sizing.
                                    if(SlidePageFragment.this.isMenuVisible()) {

                                        mediaController = new MediaController(getActivity());
                                        // Adapter through which the controller's buttons drive the
                                        // player; start and pause also switch beacon ranging and
                                        // open or close the timed span.
                                        mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {

                                            @Override
                                            public void start() {
                                                // For museum id 36 only, a long toast asks the user
                                                // to plug in headphones or hold the device to the
                                                // ear before playback.
                                                if(Singleton.getInstance().CURRENT_MUSEUM_ID == 36){ // @TODO: why is it here?
                                                    Toast.makeText(SlidePageFragment.this.getContext(),
                                                            "Plug in headphones or approach the device to your ear", Toast.LENGTH_LONG).show();
                                                }
                                                // Ranging stays off while video plays and comes back
                                                // on pause or completion.
                                                SearchServiceBeacons.rangingMode = false;

                                                // Any audio playing in the activity's shared audio
                                                // component is closed first, so the two never play
                                                // at once.
                                                if(ArtWorkActivity.audioComponent.isPlaying()){
                                                    ArtWorkActivity.audioComponent.pauseAudioAndClose();
                                                }
                                                mediaPlayer.start();
                                                // Opens the span that the next recordTime adds to
                                                // time.
                                                timeStamp_start = System.currentTimeMillis();
                                            }

                                            @Override
                                            public void pause() {
                                                mediaPlayer.pause();
                                                SearchServiceBeacons.rangingMode = true;
                                                recordTime();
                                            }

                                            @Override
                                            public int getDuration() {
                                                return mediaPlayer.getDuration();
                                            }

                                            @Override
                                            public int getCurrentPosition() {
                                                return mediaPlayer.getCurrentPosition();
                                            }

                                            @Override
                                            public void seekTo(int i) {
                                                mediaPlayer.seekTo(i);
                                            }

                                            @Override
                                            public boolean isPlaying() {
                                                return mediaPlayer.isPlaying();
                                            }

                                            // Buffering progress is always reported as 0.
                                            @Override
                                            public int getBufferPercentage() {
                                                return 0;
                                            }

                                            @Override
                                            public boolean canPause() {
                                                return true;
                                            }

                                            @Override
                                            public boolean canSeekBackward() {
                                                return true;
                                            }

                                            @Override
                                            public boolean canSeekForward() {
                                                return true;
                                            }

                                            @Override
                                            public int getAudioSessionId() {
                                                return 0;
                                            }
                                        });
                                        // Any touch on the page shows the controls; returning
                                        // false leaves the event to other handlers.
                                        rootView.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                                mediaController.show();
                                                return false;
                                            }                                        });
                                        // Anchoring is posted so it runs after this callback
                                        // returns; if it throws, the page still plays but no
                                        // controls are attached.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                try {
                                                    mediaController.setAnchorView(rootView);
                                                    mediaController.setEnabled(true);
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        // Get the dimensions of the video
                                        // For portrait videos (height greater than width) this makes the Surface smaller maintaining video aspect ratio
                                        float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
                                        // Fits the surface to the screen while keeping the video's
                                        // ratio. Example: a 1920x1080 video (1.78) on a 1080x1920
                                        // screen (0.56) is relatively wider, so the surface is
                                        // 1080 wide and 1080/1.78 ≈ 607 tall; a 1080x1920 video on
                                        // a 1920x1080 screen gets 1080 tall and 0.5625*1080 ≈ 607
                                        // wide.
                                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                                        int screenWidth = display.getWidth();
                                        int screenHeight = display.getHeight();
                                        float screenProportion = (float) screenWidth / (float) screenHeight;
                                        ViewGroup.LayoutParams lp = surface.getLayoutParams();
                                        if (videoProportion > screenProportion) {
                                            lp.width = screenWidth;
                                            lp.height = (int) ((float) screenWidth / videoProportion);
                                        } else {
                                            lp.width = (int) (videoProportion * (float) screenHeight);
                                            lp.height = screenHeight;
                                        }
                                        surface.setLayoutParams(lp);
                                        // Starting and then pausing at once leaves the player in
                                        // the paused state, from which the controller's start
                                        // resumes it.
                                        mediaPlayer.start();
                                        mediaPlayer.pause();
                                        // Only for museum id 47 does playback begin right away,
                                        // with ranging turned off, on the page the user sees.
                                        if(Singleton.getInstance().CURRENT_MUSEUM_ID == 47 && getUserVisibleHint()){ // @TODO: Why is it here ?
                                            mediaPlayer.start();
                                            SearchServiceBeacons.rangingMode = false;
                                        }
                                        videoDuration = mediaPlayer.getDuration() / 1000;

                                    }
                                }
                            });

                        } catch (Exception e) {
                            // Any setup failure is only logged, and the progress bar goes.
                            Log.i("YYY", e.toString());
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                // Newer platform versions set the surface type automatically and ignore this call.
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                break;
            default:
                // Unknown media types produce no view.
                rootView = null;
                break;
        }
        return rootView;
    }

    /**
     * Only logs when audio output is about to become noisy, for example when headphones are
     * unplugged; playback is left as it is.
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent){
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.i("YYY", "NOISY!!!");
            }

        }
    }

    /**
     * Fits the loaded bitmap into the zoom view, sets its zoom limits, and builds the thumbnail
     * with its viewport overlay. It needs the activity to read the display size, which is why the
     * Glide callback calls it only while the fragment is attached.
     */
    private void setAspect(final Bitmap resource) {

        this.bitmap=resource;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int targetImageViewWidth = point.x;
        int targetImageViewHeight = point.y;

        int width = resource.getWidth();
        int height = resource.getHeight();
        float newWidth;
        float newHeight;

        float finalZoom;



        // Scale so the image's shorter side matches the corresponding screen dimension
        if(width>height){
            // Example: a 2000x1000 bitmap on a 1080x1920 screen gets newHeight 1920 and newWidth
            // 1920*2000/1000 = 3840; a 1000x2000 bitmap gets newWidth 1080 and newHeight 2160.
            newHeight=targetImageViewHeight;
            newWidth=newHeight*width/height;

        } else {
            newWidth=targetImageViewWidth;
            newHeight=newWidth*height/width;

        }

        // Set proportions for the image..
        float bitmapProportion = (float)width/(float)height;
        // The page ratio comes from the argument sizes, not the bitmap. finalZoom divides the
        // larger ratio by the smaller, so it is at least 1 for positive sizes: a bitmap ratio of
        // 2.0 against a page ratio of 0.5 gives a zoom of 4.
        float pageProportion = (float)this.width/(float)this.height;

        if (bitmapProportion > pageProportion ){
            finalZoom = bitmapProportion / pageProportion;
        } else {
            finalZoom = pageProportion / bitmapProportion;
        }


        //For thin photos, better positioning, lower zoom
        if(((float) width/height)>3.3 || ((float) height/width)>3.3){
            // Example: a 4000x1000 panorama (ratio 4, above 3.3) on a 1920-high screen would
            // become 7680x1920 and is halved to 3840x960.
            newWidth/=2;
            newHeight/=2;
        }

        // With filter false the scaling uses nearest-neighbour sampling.
        final Bitmap scaled = Bitmap.createScaledBitmap(resource, Math.round(newWidth) , Math.round(newHeight), false);


        // Set a minScale, maxScale and default scale to fit the imageView
        bmImage.setImageBitmap(scaled);
        Log.d("ZOOM","The zoom is "+finalZoom+ " : "+ width + " : "+ height);



        // Minimum and starting zoom are both finalZoom, so the user can zoom in up to 50 but never
        // out past the fitted view.
        bmImage.setMinZoom(finalZoom);
        bmImage.setMaxZoom(50.0f);
        bmImage.setZoom(finalZoom);

        //Detect if wasn't zoomed
        originalZoom = bmImage.getCurrentZoom();

        // Every pan or zoom redraws the thumbnail rectangle; the first change from the starting
        // zoom sets zoomed and logs it once.
        bmImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {

                drawRectImageMini();

                //Detect if was imagezoomed
                if(!zoomed && originalZoom!=bmImage.getCurrentZoom()){
                    Log.d("MetricsMultimedia", "Image Zoomed, Id="+multimediaId);

                    zoomed=true;


                }

            }
        });

        // A wide bitmap gives a thumbnail 13% of the screen height tall, a tall one a thumbnail
        // 20% of the screen width wide, with the other side following the bitmap's ratio. Example:
        // 2000x1000 on a 1920-high screen gives 249.6 high and 2000*249.6/1000 = 499.2 wide.
        if(width>height){

            heightImageMini =  ( targetImageViewHeight *0.13f)  ;       //13% of the bounding height
            widthImageMini = ( width * heightImageMini )   /height   ;
        }else{
            widthImageMini =  ( targetImageViewWidth *0.20f ) ;          //20% of the bounding width
            heightImageMini = ( height * widthImageMini) / width ;

        }

        // The thumbnail is scaled down from the already scaled bitmap, not from the original.
        Bitmap scaledMini = Bitmap.createScaledBitmap(scaled, Math.round(widthImageMini) , Math.round(heightImageMini ), false);

        minImage.setImageBitmap(scaledMini);




        //Draw Canvas rect
        rectCanvas = new RectCanvas(getActivity(),1,1, widthImageMini -1 , heightImageMini -1 );
        // The overlay and its container both take the thumbnail's rounded size, so the rectangle's
        // coordinates match the thumbnail's pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(widthImageMini), Math.round(heightImageMini));
        rectCanvas.setLayoutParams(params);
        canvasV.addView(rectCanvas);
        canvasV.setLayoutParams(params);

        //Delay to set image
        Handler delayHandler = new Handler();
        // After 400 ms the view scrolls to the top centre and the rectangle is drawn for that
        // position.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                bmImage.setScrollPosition(.5f,0);   //scroll to the top center
                drawRectImageMini();

            }
        }, 400);

    }

    /**
     * Maps the zoom view's visible region, given as fractions of the image, onto thumbnail pixels
     * inset by 1. Example: fractions 0.25 to 0.75 on a 500x250 thumbnail give left 126, top 63.5,
     * right 374, bottom 186.5. When the view is not zoomed, the overlay is hidden and collapsed to
     * an empty rectangle.
     */
    private void drawRectImageMini(){
        if(bmImage.isZoomed()){
            if(canvasV.getVisibility() == View.INVISIBLE){
                canvasV.setVisibility(View.VISIBLE);
            }
            // Do some calculations to set rect position accord to percent inside Canvas

            RectF rect = bmImage.getZoomedRect();

            float left   = rect.left * widthImageMini +1;
            float top    = rect.top  * heightImageMini+1;
            float right  = rect.right* widthImageMini -1 ;
            float bottom = rect.bottom* heightImageMini -1 ;

            rectCanvas.reDraw(left,top,right,bottom);
        } else {
            //Clean surface
            canvasV.setVisibility(View.INVISIBLE);
            rectCanvas.reDraw(0,0,0,0);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

            if (menuVisible) {
                if (mediaPlayer != null && media == 2) {
                    if (mediaController != null) {
                        mediaController.show();
                    }
                }
            } else {
                if (mediaPlayer != null && media == 2 && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    recordTime();
                    if (mediaController != null && mediaController.isShowing()) {
                        mediaController.hide();
                    }
                }
            }
        }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mediaPlayer != null && SlidePageFragment.this.getUserVisibleHint() ) {
            }
        } catch (Exception e){
                Log.e("SlidePageFragment","Something happened when trying to show media controller...");
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            Log.d("MetricsMultimedia", "ON PAUSE INVOKED (Video): " + " end" + timeStamp_end + "      start:" + timeStamp_start);
            recordTime();
            if(mediaController.isShowing()) mediaController.hide();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Image pages also reach sendMetrics, which sends nothing for media other than 2.
        Log.d("MetricsMultimedia", "ON DESTROY INVOKED (Video): " + " end" + timeStamp_end + "      start:" + timeStamp_start);
        // With the instance retained, this runs when the fragment is really removed, not on
        // rotation. The accumulated time is sent then, and the player released.
        sendMetrics();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }


    /**
     * Converts dp to pixels using the display's horizontal dots per inch over 160; for example, 10
     * dp at 320 dpi gives 20 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi;
        return Math.round((float)dp * (density / 160.f));
    }



    /**
     * Sends only for video pages: one Metric with the whole seconds watched, the video length, the
     * latest recordTime date, the device id, the battery level, and a sound code of 0 (NOISELESS
     * off), 1 (on, no headphones) or 2 (on, with headphones). The request is queued
     * asynchronously; only a 201 response is logged as success, and an exception while building
     * the request is only logged.
     */
    public void sendMetrics(){
        try {
          if(media == 2) {
            Log.d("MetricsMultimedia", "Sending Metrics for VIDEO...");
            Log.d("MetricsMultimedia", "TOTAL TIME FOR MULTIMEDIA "+multimediaId+" with type video (2) of duration "+videoDuration+" is "+ time/1000+
                " seconds... with sound output="+ ((SearchServiceBeacons.NOISELESS)? (ArtWorkActivity.headphones)?2:1:0) +".... and Battery Level= "+ ArtWorkActivity.getBatteryLevel(getContext()) + ",  DeviceId="+ ArtWorkActivity.genUniqueDeviceId(getContext()) +
                    "DateStamp: "+createDate);

            List<Metric> metrics = new ArrayList<>();
            Metric metric;

            metric = new Metric(multimediaId, ArtWorkActivity.genUniqueDeviceId(getContext()), ""+time/1000, createDate, ""+videoDuration, 0, (SearchServiceBeacons.NOISELESS)? (ArtWorkActivity.headphones)?2:1:0,ArtWorkActivity.getBatteryLevel(getContext()));

            metrics.add(metric);

            BaseActivity.setConnection();
            BaseActivity.apiService.sendMetricsMultimedia(metrics, Singleton.getSelectedLang(getContext())).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    if(response.code() == 201){
                        Log.d("MetricsMultimedia", "Metrics about Video multimedia were successfully sent");
                    }
                }
                @Override
                public void onFailure(Throwable t) {
                    Log.e("MetricsMultimedia", "FAILURE sending metrics about multimedia of Videos!");
                }
            });
          }




        } catch (Exception e){
            Log.e("MetricsMultimedia", "Exception while sending metrics about multimedia of Audios!");
        }



    }

    public boolean isZoomed() {
        return zoomed;
    }

    /**
     * Adds now minus timeStamp_start to time, counting 0 when no start was recorded; for example,
     * a start at 10000 ms and a call at 16500 ms add 6500. It also stamps createDate and switches
     * ranging back on.
     */
    public void recordTime(){

            timeStamp_start = (timeStamp_start==0)? System.currentTimeMillis(): timeStamp_start;
            timeStamp_end = System.currentTimeMillis();
            createDate = ArtWorkActivity.getCurrentTimeStamp(); // Get date for each multimedia on PAUSE
            time += timeStamp_end - timeStamp_start;

            Log.d("MetricsMultimedia", "ADDED TIME TO MULTIMEDIA "+multimediaId+" with type video (2) of "+ (timeStamp_end - timeStamp_start) / 1000 +
                    " seconds... with headphones Plugged="+ArtWorkActivity.headphones  );


            SearchServiceBeacons.rangingMode=true;

    }
}
