/*
 * Displays one artwork and its media. onCreate reads the artwork from the local DataSource and
 * sets up the drawer header and the PDF and sign-language controls. It then starts LoadMultimedia,
 * which fetches the artwork's multimedia list from the API, syncs it into the local database and
 * fetches file content. When that finishes, the task builds the pager from the stored records and
 * sets up the audio component, the SimpleTip code and the WebView. SlideOpen fills the bottom
 * sliding drawer with artwork, author or related-works content. Viewing time for pages of type 1
 * and 4 is summed in the PagerAdapter between onResume, page changes and onPause, and onPause
 * sends those totals to the server.
 */
package mx.eldanix.artguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import mx.eldanix.artguide.adapters.PagerAdapter;
import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.core.Metric;
import mx.eldanix.artguide.core.Multimedia;
import mx.eldanix.artguide.core.Related;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.fragments.ArtWorkFragment;
import mx.eldanix.artguide.fragments.SlidePageFragment;
import mx.eldanix.artguide.objects.AudioComponent;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.DownloadFileHttp;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * @apiNote Activity to show artworks info
 */
public class ArtWorkActivity extends BaseActivity {
    /**
     * Drawer header views. SlideOpen sets them again for each panel it shows: artwork, author or
     * related works.
     */
    private ImageView imageIcon;
    private TextView titleI;
    private TextView subtitleI;

    /**
     * Stays null until LoadMultimedia succeeds in onPostExecute. Each use in this class checks for
     * null first, so before a successful load, drawer taps show no loading dialog.
     */
    public ProgressDialog progressDialog = null;
    private ArtWork artWork;
    /**
     * Filled from the database after a successful load. Audio (type 0) and SimpleTip (type 3)
     * entries are removed from it before the pager is built, so it holds only entries that get a
     * pager page.
     */
    private List<Multimedia> multimedia;
    private ViewPager pager = null;

    private SlidingDrawer slidingdrawerI;
    private boolean flagFocus = true;
    /**
     * True while the related works still have to be fetched from the server. SlideOpen case 2
     * clears it before a request and sets it again when the request fails.
     */
    private boolean flagRelated = true;
    /**
     * Set from the "backButton" intent extra. It decides whether onBackPressed finishes this
     * activity or sends the user to the home screen.
     */
    private boolean backButton = false;

    /**
     * Starts at 0, which matches no tab, so the first tap on any drawer tab always loads content.
     */
    private int shownPanel = 0;

    /**
     * URL field of the type-3 multimedia entry, handed to the SimpleTips app as the ST_CODE extra.
     * It stays null until a load finds such an entry.
     */
    private String simpletipCode;
    private AlertDialog.Builder simpletipsDialog;
    /**
     * Related works from the last successful server response, reused on later opens of the related
     * panel without a new request.
     */
    private ArrayList<Related> related = null;

    /**
     * Static flag written by MusicIntentReceiver. sendMetrics reads it to build the sound-output
     * code: 2 with headphones and 1 without, but only when SearchServiceBeacons.NOISELESS is set,
     * otherwise 0.
     */
    public static boolean headphones = false;
    /**
     * Start of the current viewing interval in milliseconds. It is reset in onResume and on every
     * page change, so each interval covers one page while the activity is in the foreground.
     */
    private long timeStamp_start;
    private long timeStamp_end;
    private boolean STATE = false;
    /**
     * The headset receiver is registered in onResume and unregistered in onPause, so plug changes
     * are only seen while this activity is in the foreground.
     */
    private IntentFilter intentFilterHeadPlug =  new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private MusicIntentReceiver myActionHeadPlugReceiver = new MusicIntentReceiver();
    /**
     * Multimedia type of each pager page, in page order. It is sized after audio and SimpleTip
     * entries have been removed.
     */
    private int[] multimediaArray;

    /**
     * Static so other classes can reach the player. onDestroy stops its audio.
     */
    public static AudioComponent audioComponent;

    /**
     * Set to this activity in onCreate. LoadMultimedia uses it as the context for the
     * ProgressDialog it creates.
     */
    public static AppCompatActivity appCompatActivity = null;

    /**
     * In the standard ACTION_HEADSET_PLUG broadcast, the "state" extra is 0 for unplugged and 1
     * for plugged. Any other value, including the -1 default when the extra is missing, leaves the
     * flag unchanged and is only logged.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        headphones = false;
                        break;
                    case 1:
                        headphones = true;
                        break;
                    default:
                        Log.d("MetricsMultimedia", "I have no idea what the headset state is");
                }
            }
        }
    }

    /**
     * Called before each SlideOpen run to show the loading dialog. It does nothing until a
     * successful multimedia load has created the dialog.
     */
    public void initLoad() {
        if(progressDialog!=null)
            progressDialog .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artwork);


        imageIcon = findViewById(R.id.icon);
        slidingdrawerI = findViewById(R.id.drawerI);

        titleI = findViewById(R.id.titleI);
        subtitleI = findViewById(R.id.subtitleI);

        pager = findViewById(R.id.pager);
        audioComponent = findViewById(R.id.audio_component);

        // The AR button ends up disabled and hidden whatever the SDK version, and also when any
        // exception is thrown.
        findViewById(R.id.augmentedR).setEnabled(false);
        findViewById(R.id.augmentedR).setClickable(false);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                findViewById(R.id.augmentedR).setVisibility(View.GONE);
            } else {
                findViewById(R.id.augmentedR).setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            findViewById(R.id.augmentedR).setVisibility(View.GONE);
            Log.e("ViroCore", exception.toString());
        }

        // Each page change closes the viewing interval of the page being left and adds it to that
        // page's total in the adapter.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Index of the page shown before the change. It starts at 0, the pager's first page.
            private int previous = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {

                    // Before the multimedia load sets an adapter, this is null. The calls below
                    // then throw, the exception is only logged, and the timestamp is still reset
                    // after the try.
                    PagerAdapter adapter = (PagerAdapter) pager.getAdapter();

                    // Video
                    if (adapter.getMultimediaType(previous) == 2) {
                        if (((SlidePageFragment) adapter.getItem(previous)).mediaPlayer.isPlaying()) {
                            ((SlidePageFragment) adapter.getItem(previous)).mediaPlayer.pause();
                            Log.d("MetricsMultimedia", "Forced video stop");
                            ((SlidePageFragment) adapter.getItem(previous)).recordTime();
                        }
                    }

                    // Image or WebView
                    if (adapter.getMultimediaType(previous) == 1 || adapter.getMultimediaType(previous) == 4) {

                        timeStamp_end = System.currentTimeMillis();
                        adapter.setTimes(previous, adapter.getTimes(previous) + (timeStamp_end - timeStamp_start));
                        // Overwrites the page's date with the moment it was last left. Only the
                        // most recent view's date is kept.
                        adapter.setDates(previous, getCurrentTimeStamp());

                        Log.d("MetricsMultimedia", "ADDED TIME TO MULTIMEDIA " +
                                adapter.getIdMultimedia(previous) +
                                " with type " + adapter.getMultimediaType(previous) +
                                " of " + (timeStamp_end - timeStamp_start) / 1000 + " secs");
                    }
                } catch (Exception ex) {
                    Log.e("MetricsMultimedia", "Exception on PageSelected:   " + ex.toString());
                }

                // Runs after the try so the next interval starts even when the bookkeeping above
                // threw.
                timeStamp_start = System.currentTimeMillis();
                previous = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The pager is shown first. LoadMultimedia hides it and shows this WebView only when a
        // type-4 entry is found.
        WebView wv = findViewById(R.id.webView);
        wv.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        pager.bringToFront();

        setProgressDialog(1, 1);

        appCompatActivity = this;

        // The "artWorkId" extra selects the artwork, and it is also published in
        // Metrics.CURRENT_ARTWORK for other parts of the app.
        Bundle extras = getIntent().getExtras();
        int artWorkId = extras.getInt("artWorkId");
        Metrics.CURRENT_ARTWORK = artWorkId;

        if (extras.getBoolean("backButton")) {
            backButton = true;
            findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        }

        // A DataSource is opened and closed around this one query. Each later database access
        // opens its own instance.
        DataSource dataSource = new DataSource(this);
        artWork = dataSource.selectArtWork(artWorkId);
        dataSource.closeDataSource();

        // If no artwork is found, the icon, the PDF panels and the sign-language button keep their
        // layout defaults. The multimedia load still runs with the same id.
        if (artWork != null) {
            if (!artWork.getIcon().equals("")) {
                try {
                    Glide.with(this).load(artWork.getIcon()).asBitmap().into(imageIcon);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            findViewById(R.id.augmentedR).setEnabled(false);
            findViewById(R.id.augmentedR).setClickable(false);
            findViewById(R.id.augmentedR).setVisibility(View.GONE);

            // The PDF offer is shown only for a non-null, non-empty PDF URL. Otherwise the banner
            // and all three PDF panels are hidden.
            if (artWork.getPdf() != null && !artWork.getPdf().equals("")) {
                Log.d("PdfExtra", "PdfUrl:" + artWork.getPdf());

                showPdfPanel(null);
            } else {
                hidePdfPanel(null);
            }

            // The sign-language button is shown only when the artwork has a non-empty video URL.
            if (artWork.getSinglanguage() != null && !artWork.getSinglanguage().equals("")) {
                findViewById(R.id.inclusive).setVisibility(View.VISIBLE);
                findViewById(R.id.inclusive).bringToFront();
            }
        }

        // Both ids default to 0 when the extras are missing. They travel inside DownloadMultimedia
        // to LoadMultimedia, and museumId is also saved as the last visited museum.
        int minorId = getIntent().getIntExtra("minorId", 0);
        int museumId = getIntent().getIntExtra("museumId", 0);


        // Runs the network and database work off the main thread. The task takes no arguments;
        // everything it needs is in the DownloadMultimedia object.
        new LoadMultimedia(new SearchServiceBeacons.DownloadMultimedia(minorId, museumId, artWorkId)).execute();
        // Same package-named preferences file that genUniqueDeviceId uses. commit writes
        // synchronously before onCreate returns.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("last_museum", museumId);
        editor.commit();
    }

    /**
     *
     * @param fullName User's full name
     * @param email user's e-mail to download pdf
     * @param pdfArtWork pdf artwork id
     */
    private void sendPdfRequestService(String fullName, String email, int pdfArtWork) {
        // Sends the selected language, e-mail, artwork id, name and device UUID. The progress bar
        // is shown and the send button disabled until a response or failure arrives. On 200 the
        // notification panel replaces the form, and the method returns before those two controls
        // are reset. On 404 a toast appears and the first PDF panel is shown again. Other codes
        // only reset the controls.
        Call<Void> service = apiService.sendPdfRequest(Singleton.getSelectedLang(this), email, pdfArtWork, fullName, genUniqueDeviceId( this ));

        findViewById(R.id.pdfProgressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.sendButton).setEnabled(false);

        service.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                Log.d("sendPdfService", "Response code is: " + response.code() + " ::: " + response.message());

                if (response.code() == 200) {
                    showPdfNotificationPanel();
                    return;
                } else if (response.code() == 404) {
                    Toast.makeText(ArtWorkActivity.this, "It is not possible send info now", Toast.LENGTH_SHORT).show();
                    showPdfPanel( null );
                }

                findViewById(R.id.pdfProgressBar).setVisibility(View.GONE);
                findViewById(R.id.sendButton).setEnabled(true);
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(ArtWorkActivity.this, "Verify your internet connection and try again", Toast.LENGTH_SHORT).show();

                findViewById(R.id.pdfProgressBar).setVisibility(View.GONE);
                findViewById(R.id.sendButton).setEnabled(true);
            }
        });
    }

    /**
     * The three PDF panels are mutually exclusive: this one, the data form and the notification.
     * Each show method makes one visible and clickable and hides the other two. The View parameter
     * lets the layout bind it as a click handler; code calls it with null.
     */
    public void showPdfPanel(View v){
        findViewById(R.id.pdfPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.pdfPanel).setClickable(true);

        findViewById(R.id.pdfDataPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfDataPanel).setClickable(false);

        findViewById(R.id.pdfNotificationPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfNotificationPanel).setClickable(false);
    }

    public void showPdfDataPanel(View v){
        findViewById(R.id.pdfPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfPanel).setClickable(false);

        findViewById(R.id.pdfDataPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.pdfDataPanel).setClickable(true);

        findViewById(R.id.pdfNotificationPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfNotificationPanel).setClickable(false);
    }

    /**
     * Both fields are validated before either is tested, so an empty name and an empty e-mail are
     * both marked at once. A non-empty but malformed e-mail such as "user@" gets its own error,
     * and no request is sent.
     */
    public void sendPdfRequest(View v) {
        String fullName = validField( (TextView) findViewById(R.id.nameText));
        String email = validField( (TextView) findViewById(R.id.emailText));

        if (!fullName.equals("") && !email.equals("")) {
            if (isValidEmail(email)){
                sendPdfRequestService(fullName, email, artWork.getArtWorkId());
            } else {
                ((TextView) findViewById(R.id.emailText)).setError("Escribe un correo válido");
            }
        }
    }

    public void showPdfNotificationPanel(){
        findViewById(R.id.pdfPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfPanel).setClickable(false);

        findViewById(R.id.pdfDataPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfDataPanel).setClickable(false);

        findViewById(R.id.pdfNotificationPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.pdfNotificationPanel).setClickable(true);
    }

    /**
     * Unlike the show methods, this also hides the banner, so no PDF entry point remains visible.
     */
    public void hidePdfPanel(View v){
        findViewById(R.id.pdf_banner).setVisibility(View.GONE);
        findViewById(R.id.pdf_banner).setClickable(false);
        findViewById(R.id.pdf_banner).setFocusable(false);

        findViewById(R.id.pdfPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfPanel).setClickable(false);

        findViewById(R.id.pdfDataPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfDataPanel).setClickable(false);

        findViewById(R.id.pdfNotificationPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfNotificationPanel).setClickable(false);
    }


    /**
     * Checks whether the type of email is valid or not
     * @param target email target
     * @return true if the email is valid, false overwise
     */
    public static final boolean isValidEmail(CharSequence target) {
        // Null gives false. Otherwise the whole text must match Android's Patterns.EMAIL_ADDRESS;
        // a partial match is not enough.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Inserts an error if the text field is empty
     * @param textView text to verify
     * @return the trimmed text of the view, empty if it has nothing on it
     */
    public static String validField(TextView textView){
        return validField(textView, "Campo obligatorio");
    }

    /**
     * Whitespace-only input counts as empty: "   " becomes "" and the view shows the given error.
     * The trimmed value is returned even when empty, so callers compare it with "".
     */
    public static String validField(TextView textView, String message){
        String value = textView.getText().toString().trim();

        if (value.equals("")) {
            textView.setError(message);
        }
        return value;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (flagFocus) {
                flagFocus = false;
            }
        }
    }

    /**
     * Passes the sign-language video URL and the artwork id to SignLanguageActivity. Beacon
     * ranging is switched off here and switched back on in onDestroy.
     */
    public void showSignLanguageVideo(View v) {
        final Intent i = new Intent(this, SignLanguageActivity.class);
        i.putExtra("url", artWork.getSinglanguage());
        i.putExtra("artWorkId", artWork.getArtWorkId());
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        SearchServiceBeacons.rangingMode = false;
    }

    /**
     * shownPanel records which panel was last loaded: 1 is artwork info, 2 is author info, 3 is
     * related works. Clicking the tab that is already loaded only toggles the drawer and does not
     * reload.
     */
    public void onClickMenuInferior(View v) {

        // Each tab first closes an open drawer. It then starts SlideOpen with a content kind and
        // an id, or only toggles the drawer when that kind is already loaded.
        switch (v.getId()) {
            case R.id.relatedWorks:
                // shownPanel is not set here for related works. It becomes 3 only when the related
                // content is actually shown inside SlideOpen.
                if (shownPanel != 3) {
                    if (slidingdrawerI.isOpened()) {
                        slidingdrawerI.close();
                    }
                    if (artWork != null) {
                        initLoad();
                        // The first SlideOpen argument selects the content: 0 for artwork, 1 for
                        // author, 2 for related works. The second is the id to use; the author tab
                        // passes the author id, not the artwork id.
                        new SlideOpen().execute(2, artWork.getArtWorkId());
                    }
                } else {
                    slidingdrawerI.animateToggle();

                }
                break;

            case R.id.imageInfo:
                if (shownPanel != 1) {
                    if (slidingdrawerI.isOpened()) {
                        slidingdrawerI.close();
                    }
                    if (artWork != null) {
                        initLoad();
                        new SlideOpen().execute(0, artWork.getArtWorkId());
                    }
                } else
                    slidingdrawerI.animateToggle();
                // Set even when artWork is null and nothing was loaded, so a second tap then only
                // toggles the drawer.
                shownPanel = 1;
                break;

            case R.id.authorInfo:
                if (shownPanel != 2) {
                    if (slidingdrawerI.isOpened()) {
                        slidingdrawerI.close();
                    }
                    if (artWork != null) {
                        initLoad();
                        new SlideOpen().execute(1, artWork.getAuthorId());
                    }
                } else
                    slidingdrawerI.animateToggle();

                shownPanel = 2;
                break;

            case R.id.simpletips:
                if (slidingdrawerI.isOpened()) {
                    slidingdrawerI.animateClose();
                }
                // A non-null intent means the SimpleTips app is installed. It is opened with the
                // stored code, and FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of its
                // activity.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("mx.eldanix.simpletips");

                if (launchIntent != null) {
                    if (simpletipCode != null) {
                        launchIntent.putExtra("ST_CODE", simpletipCode);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    } else {
                        Toast.makeText(ArtWorkActivity.this, "No SimpleTip", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // simpletipsDialog is built only after a successful multimedia load. Before
                    // that, tapping here with the app missing does nothing.
                    if (simpletipsDialog != null) {
                        simpletipsDialog.setTitle(R.string.no_simpletips);
                        simpletipsDialog.setMessage(getResources().getString(R.string.download_simpletips));
                        simpletipsDialog.setNegativeButton(getString(R.string.cancelText),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        simpletipsDialog.setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mx.eldanix.simpletips"));
                                        startActivity(intent);
                                    }
                                });
                        simpletipsDialog.show();
                    }
                }
                break;

            case R.id.augmentedR:

                if (slidingdrawerI.isOpened()) {
                    slidingdrawerI.animateClose();
                }
                // Playing audio is paused before leaving by calling the component's own click
                // handler, which toggles playback.
                if (audioComponent.isPlaying()) {
                    audioComponent.onClick(null);
                }
                final Intent arActivity = new Intent(this, ARActivity.class);
                arActivity.putExtra("artworkId", artWork.getArtWorkId());
                startActivity(arActivity);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;

            case R.id.share:
                if (slidingdrawerI.isOpened()) {
                    slidingdrawerI.animateClose();
                }
                try {
                    PagerAdapter adapter = (PagerAdapter) pager.getAdapter();

                    // instantiateItem returns the fragment already attached for the current page,
                    // whose multimedia id becomes the last part of the shared link. Any exception,
                    // such as no adapter yet, is swallowed, and the case then falls through into
                    // default, which only breaks.
                    SlidePageFragment item = (SlidePageFragment)adapter.instantiateItem(pager, pager.getCurrentItem());

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT,
                            String.format( Locale.getDefault(), "http://mobile.museum-viewer.example:9090/es/viewer/%s", item.getMultimediaId() ) );
                    share.setType("text/plain");
                    startActivity(share);
                } catch (Exception ex) {
                }


            default:
                break;
        }
    }

    //Panel on the bottom

    private void selectItem(String tag, String info, ArrayList<Related> relateds) {

        // Replaces whatever fragment occupies contentInfo with a new ArtWorkFragment. The tag also
        // becomes the activity title.
        Bundle args = new Bundle();
        args.putString("section_number", tag);

        Fragment fragment = ArtWorkFragment.newInstance(tag, info, relateds);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.contentInfo, fragment).commit();

        this.setTitle(tag);
    }

    /**
     * doInBackground runs on a worker thread. Cases 0 and 1 and the reuse path of case 2 post
     * their UI work with runOnUiThread, and the server path updates the UI from Retrofit
     * callbacks. It always returns false, and onPostExecute does nothing.
     */
    public class SlideOpen extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... integers) {

            setConnection();

            switch (integers[0]) {
                case 0:

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Skips the UI work if the activity was destroyed while the task was
                            // queued.
                            if (isDestroyed()) return;

                            Glide.with(ArtWorkActivity.this).load(artWork.getIcon()).asBitmap().into(imageIcon);

                            // Missing fields show as empty text. With date "1920" and technique
                            // "Oil" the subtitle reads "1920  Oil"; with both missing it is just
                            // the two spaces.
                            String name = artWork.getName() != null ? artWork.getName() : "";
                            String date = artWork.getDate() != null ? artWork.getDate() : "";
                            String technic = artWork.getTechnic() != null ? artWork.getTechnic() : "";

                            titleI.setText(name);
                            subtitleI.setText(date + "  " + technic);

                            // The artwork panel and the author panel share the "imageInfo" tag;
                            // only the info text passed differs.
                            selectItem("imageInfo", artWork.getInfo(), null);

                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            slidingdrawerI.animateOpen();

                        }
                    });

                    break;

                case 1:

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Glide.with(ArtWorkActivity.this).load(artWork.getIconAuthor()).asBitmap().into(imageIcon);

                            String date = artWork.getDateAuthor() != null ? artWork.getDateAuthor() : "";
                            String name = artWork.getNameAuthor() != null ? artWork.getNameAuthor() : "";

                            titleI.setText(name);
                            subtitleI.setText(date);

                            selectItem("imageInfo", artWork.getInfoAuthor(), null);
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            slidingdrawerI.animateOpen();
                        }
                    });
                    break;

                case 2:

                    // Related works are requested from the server until one request succeeds.
                    // flagRelated is cleared before the call and set again when it fails, and
                    // later opens reuse the related list stored by the successful response.
                    if (flagRelated) {

                        // Without a connection only the dialog is dismissed. flagRelated stays
                        // true, so the next tap tries the server again.
                        if (thereIsInternetConnection()) {
                            flagRelated = false;

                            Call<ArrayList<Related>> service = apiService.getRelated(integers[1], Singleton.getSelectedLang(ArtWorkActivity.this));

                            service.enqueue(new Callback<ArrayList<Related>>() {
                                @Override
                                public void onResponse(Response<ArrayList<Related>> response, Retrofit retrofit)  {
                                    // A 200 response with a null body is handled like a failure.
                                    // Retrofit delivers these callbacks on the Android main
                                    // thread, so views are updated directly.
                                    if (response.code() == 200 && response.body() != null) {

                                        try {
                                            related = response.body();
                                            selectItem("relatedWorks", "", response.body());

                                            Glide.with(ArtWorkActivity.this).load(artWork.getIcon()).asBitmap().into(imageIcon);

                                            titleI.setText(getResources().getString(R.string.related_artwork));
                                            subtitleI.setText("");

                                            stopProgress();
                                            slidingdrawerI.animateOpen();
                                            // Set only on success, so a failed request leaves the
                                            // tab able to retry on the next tap.
                                            shownPanel = 3;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Nothing to reuse: the next open asks the server again.
                                        flagRelated = true;
                                        stopProgress();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    flagRelated = true;
                                    stopProgress();
                                }
                            });
                        } else {
                            stopProgress();
                        }

                    } else {
                        //relatedWorks
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                selectItem("relatedWorks", "", related);

                                Glide.with(ArtWorkActivity.this).load(artWork.getIcon()).asBitmap().into(imageIcon);

                                titleI.setText("Related Artwork");
                                subtitleI.setText("");

                                stopProgress();
                                slidingdrawerI.animateOpen();
                                shownPanel = 3;
                            }
                        });
                    }
                    break;
            }
            return false;
        }

        /**
         * Shared by every exit of the related-works path so the dialog never stays up.
         */
        private void stopProgress() {
            // The dialog exists only after a successful multimedia load.
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean res) {
        }
    }


    /**
     * Click handler for the layout's back button. It behaves exactly like the system back key.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

    public void onMenuClick(View v) {
        // CURRENT_ACTIVITY is set to -1 before the menu opens and back to 4 in this activity's
        // onResume. The museum id from the launch intent is forwarded, and beacon ranging is
        // switched off.
        Singleton.getInstance().CURRENT_ACTIVITY = -1;

        final Intent menu = new Intent(getApplication(), MenuActivity.class);
        menu.putExtra("museumId", getIntent().getIntExtra("museumId", 0));
        menu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(menu);
        overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);

        SearchServiceBeacons.rangingMode = false;
    }

    @Override
    public void onBackPressed() {
        // Only when launched with the backButton extra does back close this screen, after
        // resetting the reading time and CURRENT_ARTWORK to -1. Otherwise the home screen is shown
        // and this activity stays in the back stack.
        if (backButton) {
            Metrics.setReadingTime(this, -1);
            Metrics.CURRENT_ARTWORK = -1;
            finish();
            overridePendingTransition(0, R.anim.transition_to_right_out);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed so they do not outlive the window, and any exception from that is
        // ignored. Audio stops and beacon ranging resumes whichever way the screen was left.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            dismissDialog();
        } catch (Exception exception) {
        }

        audioComponent.stopAudio();
        SearchServiceBeacons.rangingMode = true;

        overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this screen as current with code 4. It registers the headset receiver paired with
        // onPause and starts a new viewing interval for the page on screen.
        Singleton.getInstance().CURRENT_ACTIVITY = 4;
        registerReceiver(myActionHeadPlugReceiver, intentFilterHeadPlug );
        timeStamp_start = System.currentTimeMillis();
        primerplano = true;
    }


    @Override
    protected void onPause() {
        // Mirrors onResume. The receiver is unregistered, and the interval of the page on screen
        // is closed the same way a page change closes it. Metrics are then sent, so each trip to
        // the background reports all page totals.
        super.onPause();

        primerplano = false;
        unregisterReceiver(myActionHeadPlugReceiver);

        try {
            PagerAdapter adapter = (PagerAdapter) pager.getAdapter();

            // Image or WebView
            if (adapter.getMultimediaType(pager.getCurrentItem()) == 1 || adapter.getMultimediaType(pager.getCurrentItem()) == 4) {
                timeStamp_end = System.currentTimeMillis();
                adapter.setTimes(pager.getCurrentItem(), adapter.getTimes(pager.getCurrentItem()) + (timeStamp_end - timeStamp_start));
                adapter.setDates(pager.getCurrentItem(), getCurrentTimeStamp());

                Log.d("MetricsMultimedia", "ADDED TIME TO MULTIMEDIA " + adapter.getIdMultimedia(pager.getCurrentItem()) + " with type " +
                        adapter.getMultimediaType(pager.getCurrentItem()) + " of " + (timeStamp_end - timeStamp_start) / 1000 + " secs");
            }

            sendMetrics();

        } catch (Exception ex) {
            Log.e("MetricsMultimedia", "Exception on PageSelected:   " + ex.toString());
        }
    }

    /**
     * Builds one Metric for every type-1 or type-4 page in the adapter. Totals are not cleared
     * after sending, so each send reports the running total for each page. Any exception, such as
     * a missing adapter, is only logged.
     */
    private void sendMetrics() {

        try {
            PagerAdapter adapter = (PagerAdapter) pager.getAdapter();

            Log.d("MetricsMultimedia", "Sending Metrics for IMAGES and WEBVIEWS...");

            List<Metric> metricsList = new ArrayList<>();

            for (int i = 0; i < adapter.getCount(); i++) {


                // Image or WebView
                if (adapter.getMultimediaType(i) == 1 || adapter.getMultimediaType(i) == 4) {

                    int idMultimedia = adapter.getIdMultimedia(i);
                    long duration = adapter.getTimes(i);
                    String dateStamp = adapter.getDates(i);

                    Log.d("MetricsMultimedia", "TOTAL TIME FOR MULTIMEDIA " + idMultimedia +
                                                                " with type Image/webview (0/4) of duration " +
                                                                -1 +
                                                                " is " +
                                                                (duration / 1000) + " seconds... with sound output=" +
                                                                (SearchServiceBeacons.NOISELESS ? (headphones ? 2 : 1) : 0) +
                                                                ".... and Battery Level= " +
                                                                getBatteryLevel(this) + ",  DeviceId=" +
                                                                genUniqueDeviceId(this) + "DateStamp: " + dateStamp
                                                                + " and finally it was Zoomed=" + (((SlidePageFragment) adapter.getItem(i)).isZoomed() ? 1 : 0));

                    // The duration goes out as whole seconds in a string: 15,500 ms becomes "15".
                    // It is followed by the date of the last view, "-1" as a string, 1 or 0 for
                    // zoomed, the sound-output code and the battery percentage.
                    Metric metric = new Metric(idMultimedia, genUniqueDeviceId(this), (duration / 1000) + "", dateStamp, -1 + "",
                                                                                    (((SlidePageFragment) adapter.getItem(i)).isZoomed() ? 1 : 0),
                                                                                    (SearchServiceBeacons.NOISELESS ? (headphones ? 2 : 1) : 0), getBatteryLevel(this) );
                    metricsList.add(metric);
                }
            }

            // With no timed pages, no request is made.
            if (metricsList.size() > 0) {
                setConnection();

                apiService.sendMetricsMultimedia(metricsList, Singleton.getSelectedLang(this) ).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Response<String> response, Retrofit retrofit) {
                        // Only 201 is logged as success. Any other code is neither retried nor
                        // logged.
                        if (response.code() == 201) {
                            Log.d("MetricsMultimedia", "Metrics about Image and Webview multimedia were successfully sent");
                        }
                    }

                    /**
                     * The Retrofit library will only process a failure if an exception occurs while
                     * communicating to the server.
                     */
                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("MetricsMultimedia", "FAILURE sending metrics about multimedia of Audios!");
                    }
                });

            }

        } catch (Exception ex) {
            Log.e("MetricsMultimedia", "Exception on PageSelected:   " + ex.toString());
        }
    }


    /**
     * Uses the device's default time zone and locale, with millisecond precision, as
     * year-month-day then 24-hour time.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return dateFormat.format(new Date());
    }


    public static  int getBatteryLevel(Context context) {
        // A null receiver makes registerReceiver return the last sticky battery broadcast without
        // registering anything. Level over scale times 100 is rounded: level 45 of scale 50 gives
        // 90.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return Math.round(((float)level / (float)scale) * 100.0f);
    }

    /**
     * Gives each installation a stable random id. The first call stores a new UUID under
     * "ArtGuide_Instance_UUID", and every later call returns the stored one. If anything throws, a
     * fixed fallback string is returned instead.
     */
    public static String genUniqueDeviceId(Context context) {
        try {
            String storedValue = null;

            // Let's get the sharedpreferences for this application.
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);

            // Getting the ArtGuide_Instance_UUID value and check if it was stored or not.
            storedValue = preferences.getString("ArtGuide_Instance_UUID", "");
            // An empty string is the getString default, so a missing key and an empty stored value
            // both lead to a new UUID.
            if (storedValue.length() == 0) {
                // Let's generate an unique identifier for this instance.
                storedValue = UUID.randomUUID().toString();

                // Let's store it now.
                SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit();
                editor.putString("ArtGuide_Instance_UUID", storedValue);
                editor.apply();
                editor.commit();
            }

            return storedValue;
        } catch (Exception ex) {
            Log.e("Metrics-UUID", "It was not possible to create an unique device identifier. " + ex.getMessage());
            return "Generic-UUID";
        }
    }

    /**
     * Syncs the artwork's multimedia from the API into the local database off the main thread,
     * then builds the pager in onPostExecute from what the database holds.
     */
    public class LoadMultimedia extends AsyncTask<String, Void, Boolean> {

        private SearchServiceBeacons.DownloadMultimedia downloadMultimedia;


        public LoadMultimedia(SearchServiceBeacons.DownloadMultimedia downloadMultimedia) {
            this.downloadMultimedia = downloadMultimedia;
        }


        @Override
        protected Boolean doInBackground(String... strings) {

            // Beacon ranging is switched off while this screen loads and is switched back on in
            // onDestroy.
            SearchServiceBeacons.rangingMode = false;
            showDialog();

            Boolean result = false;
            Boolean resultFinal = true;

            // With no apiService the call is null. execute then throws NullPointerException, which
            // the catch below turns into a false result. A null response body fails the same way
            // in the loop.
            Call<List<Multimedia>> answerAPI = apiService != null ? apiService.getMultimedia(downloadMultimedia.getArtworkId(), Singleton.getSelectedLang(ArtWorkActivity.this)) : null;

            try {
                List<Multimedia> multimedia = answerAPI.execute().body();
                String op = "";
                DataSource dataSource = new DataSource(getApplicationContext());

                //select all multimedia entry already stored on DB
                Map<Integer, String> listMultimediaDb = dataSource.selectMultimediaStatus(downloadMultimedia.getArtworkId());

                for (Multimedia multimediaAux : multimedia) {

                    multimediaAux.setIdArtWork(downloadMultimedia.getArtworkId());

                    //If multimedia does exist update with new info else insert new entry
                    if (listMultimediaDb.containsKey(multimediaAux.getIdMultimedia())) {
                        op = "update";
                        // The non-short-circuit & still processes every item after a failure, and
                        // the result stays true only if all succeed: true, false, true gives
                        // false.
                        resultFinal = insertMultimedia(multimediaAux, op) & resultFinal;
                        listMultimediaDb.remove(multimediaAux.getIdMultimedia());
                    } else {
                        op = "insert";
                        resultFinal = insertMultimedia(multimediaAux, op) & resultFinal;
                    }
                }

                //if there is Multimedia that was not part of the API download then delete the entry on DB
                for (Map.Entry<Integer, String> entry : listMultimediaDb.entrySet()) {

                    // Deletes records the API no longer lists, so the database ends up matching
                    // the latest server response.
                    dataSource.deleteMultimedia(entry.getKey());
                }
                dataSource.closeDataSource();
                result = resultFinal;

            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                Log.e("MultimediaDownload", "doInBackground..." + e.getLocalizedMessage());
                result = false;
            }
            return result;

        }

        /**
         * Content is fetched for every type except 0 and 3, and the result of run() goes to
         * setPathByte. The record is then inserted or updated according to op. An IOException or
         * NullPointerException anywhere returns false for this item only.
         */
        private Boolean insertMultimedia(Multimedia multimediaAux, String op) {
            Boolean result = false;

            //setting up my downloader
            DownloadFileHttp downloadFileHttp = new DownloadFileHttp(multimediaAux.getMultimediaURL());
            try {

                // Audio (0) and SimpleTip codes (3) are not downloaded
                if (multimediaAux.getMultimediaType() != 3 && multimediaAux.getMultimediaType() != 0) {
                    multimediaAux.setPathByte(downloadFileHttp.run());
                }


                DataSource databaseAux = new DataSource(getApplicationContext());

                switch (op) {

                    case "insert":
                        databaseAux.insertMultimediaRecord(getApplicationContext(), multimediaAux);
                        break;
                    case "update":
                        databaseAux.updateMultimediaRecord(getApplicationContext(), multimediaAux);
                        break;
                }
                databaseAux.closeDataSource();

                result = true;

            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                Log.e("MultimediaDownload", "Inserting.... " + e.getLocalizedMessage());
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            dismissDialog();

            if (result) {

                int minorId = downloadMultimedia.getMinorId();
                int museumId = downloadMultimedia.getMuseumId();
                int artWorkID = downloadMultimedia.getArtworkId();

                // Load multimedia on PAGER
                DataSource dataBase = new DataSource(ArtWorkActivity.this);
                // The pager is built from the database, not from the API response, so it shows
                // what the sync stored.
                multimedia = dataBase.selectMultimedia(artWorkID);
                dataBase.closeDataSource();

                // The loading dialog and the SimpleTips dialog builder exist only from here on.
                // Before this point initLoad, the drawer dialogs and the SimpleTips prompt do
                // nothing.
                progressDialog = new ProgressDialog(appCompatActivity);
                progressDialog.setMessage(getResources().getString(R.string.downloading));
                progressDialog.setCancelable(false);

                simpletipsDialog = new AlertDialog.Builder(ArtWorkActivity.this);
                simpletipsDialog.setCancelable(false);
                simpletipsDialog.create();

                int j = 0;

                // An explicit Iterator is used because entries are removed while walking the list;
                // removing inside a for-each would throw ConcurrentModificationException. Type 0
                // goes to the audio component and type 3 to simpletipCode. Type 4 stays in the
                // list and also gets a pager page.
                Iterator<Multimedia>  itr = multimedia.iterator();
                while(itr.hasNext()) {
                    Multimedia multimedia = itr.next();
                    if (multimedia.getMultimediaType() == 0) {
                        audioComponent.setPath(multimedia.getMultimediaURL(), multimedia.getAutoPlay(), artWork.getIsReadBySpeaker(), artWork.getNext(), multimedia.getIdMultimedia());
                        audioComponent.setWakeLock(ArtWorkActivity.this);
                        itr.remove();
                    } else if (multimedia.getMultimediaType() == 3) {
                        simpletipCode = multimedia.getMultimediaURL();
                        itr.remove();
                    } else if (multimedia.getMultimediaType() == 4) {

                        // A type-4 entry replaces the pager with the WebView on screen.
                        findViewById(R.id.pager).setVisibility(View.GONE);

                        WebView wv = (WebView) findViewById(R.id.webView);

                        wv.setVisibility(View.VISIBLE);
                        wv.bringToFront();
                        WebSettings webSettings = wv.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        // Allowing multiple windows makes window-opening requests reach
                        // onCreateWindow below instead of loading in place.
                        webSettings.setSupportMultipleWindows(true);
                        final Activity activity = ArtWorkActivity.this;

                        wv.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                Toast.makeText(activity, "Oh no! Is not possible to download the survey: " + description, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                if(progressDialog!=null) {
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.show();
                                }
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if(progressDialog!=null) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }
                            }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Log.d("WebView", "Trying to re-direct to:" + url.toString());
                                if (url.startsWith("tel:")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                    startActivity(intent);
                                    return true;
                                } else if (url.startsWith("mailto:")) {
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                    startActivity(intent);
                                    return true;
                                } else if (url.contains("www.facebook.com/")) {
                                    Intent intent;
                                    try {
                                        // getPackageInfo throws when the Facebook app is not
                                        // installed, and the catch falls back to opening the plain
                                        // URL externally.
                                        getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
                                    } catch (Exception e) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        Log.d("WebView", "Exception when trying to re-direct to Facebook App:" + url.toString() + "  :::  " + e.toString());
                                    }
                                        startActivity(intent);
                                    return true;
                                } else if (url.contains("twitter.com/")) {

                                    Uri uri = Uri.parse(url);
                                    // The last path segment is taken as the screen name: a link
                                    // ending in "/museum" opens the profile "museum" in the
                                    // Twitter app. Without the app, the original link is opened
                                    // instead.
                                    final String user = uri.getLastPathSegment();
                                    Log.d("WebView", "USER: " + user);

                                    Intent intent;
                                    try {
                                        getPackageManager().getPackageInfo("com.twitter.android", 0);
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + user));
                                    } catch (Exception e) {
                                        Log.d("WebView", "Exception when trying to re-direct to Twitter App:" + url.toString() + "  :::  " + e.toString());
                                        intent = new Intent(Intent.ACTION_VIEW, uri);
                                    }
                                    startActivity(intent);
                                    return true;
                                }
                                else if (url.startsWith("http:") || url.startsWith("https:")) {
                                    return false;
                                }

                                // Other schemes are not loaded
                                return true;
                            }
                        });

                        wv.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                                // The hit-test result holds the URL of the tapped link. It is
                                // opened in an external app, and returning false means no new
                                // WebView window is created.
                                WebView.HitTestResult result = view.getHitTestResult();
                                String data = result.getExtra();
                                // A window opened by a script, not a tapped link, has no URL here.
                                if (data == null)
                                    return false;
                                Log.d("WebView", "Trying to re-direct to external browser: " + data.toString());
                                Intent browserIntentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                                startActivity(browserIntentWeb);
                                return false;
                            }
                        });
                        // The device UUID is appended to the stored URL with no separator added.
                        wv.loadUrl(multimedia.getMultimediaURL() + genUniqueDeviceId(ArtWorkActivity.this));
                    }
                }

                // Read while the pager may be hidden or not laid out yet. In that case both values
                // are 0, and each fragment gets these numbers.
                int width = pager.getWidth();
                int height = pager.getHeight();

                PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
                multimediaArray = new int[multimedia.size()];


                // Only for this museum id are the pages reordered with Multimedia.compareTo. Every
                // other museum keeps the order returned by the database.
                if(museumId == 47)
                    multimedia.sort(new Comparator<Multimedia>() {
                        @Override
                        public int compare(Multimedia first, Multimedia second) {
                            return first.compareTo(second);
                        }
                    });

                // Iterate over Multimedia and create the SlidePageFragment to include in the PagerAdapter
                for (Multimedia multimedia : multimedia) {
                    // Each page gets a SlidePageFragment. The adapter also keeps the multimedia id
                    // and type per page, which the timing and metrics code reads by index.
                    adapter.addFragment(SlidePageFragment.newInstance(multimedia.getMultimediaType(),
                            multimedia.getPath(), multimedia.getIdMultimedia(), width, height, multimedia.getAutoPlay()),
                            multimedia.getIdMultimedia(), multimedia.getMultimediaType());

                    multimediaArray[j] = multimedia.getMultimediaType();
                    j++;
                }

                // With the limit equal to the page count, the fragment of every page stays alive.
                // The timing, zoom and video state read by index is then kept while the user
                // swipes.
                pager.setOffscreenPageLimit(multimedia.size());
                pager.setAdapter(adapter);

                CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                circlePageIndicator.setViewPager(pager);


            } else {
                // On failure no pager is built and progressDialog stays null. showMessage reports
                // the problem.
                dismissDialog();
                Log.d("TESTING", "ArtWork onPostExecute");
                showMessage();
            }


        }

    }
}
