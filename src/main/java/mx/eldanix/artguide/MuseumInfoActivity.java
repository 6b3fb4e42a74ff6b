/*
 * Shows one museum's details: it loads the museum from the local DataSource by the "museumId"
 * extra, fills in the name, distance, data size and HTML description, and asks apiService for the
 * available languages and the top artworks. A Timer posts a check to the main thread every 200 ms.
 * The check turns Bluetooth on and, once Singleton's CURRENT_MUSEUM_ID equals this museum's id,
 * fades in the continue button and stops the timer. Picking a language from the dialog stores it
 * per museum, fetches the museum again in that language and redraws through setValues. onDestroy
 * cancels the timer if it is still running.
 */
package mx.eldanix.artguide;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mx.eldanix.artguide.core.Language;
import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.core.TopArtWorks;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.objects.TopArtworksComponent;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Handles clicks for call, share, location, website and language itself; the continue button has
 * its own listener.
 */
public class MuseumInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView name;
    private WebView description;

    private Button buttonLanguage;
    private Museum museum;
    private Button continueButton;
    private TopArtworksComponent topArtworksComponent;

    private Timer timer;
    /**
     * Built with no Looper argument during field setup, so it posts to the thread that builds the
     * activity, which is the main thread, and view work from the timer runs there.
     */
    private Handler handler = new Handler();
    /**
     * Both stay null until getAvailableLanguages answers with HTTP 200, and the language dialog
     * depends on them.
     */
    private List<Language> languages;
    private ArrayAdapter<String> adapter;

    /**
     * Runs on the Timer's own thread, so every view access is posted through handler. A TimerTask
     * can be scheduled only once, so this instance belongs to the single timer made in onCreate.
     */
    private TimerTask doAsynchronousShowButton = new TimerTask() {

        @Override
        public void run() {

            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Runs on every tick, so Bluetooth is switched back on within about 200 ms
                        // if it goes off; the returned result is ignored.
                        MuseumInfoActivity.setBluetooth(true);

                        Log.d("ZZZ", "DETECTING BEACONS TO SHOW CONTINUE..." + Singleton.getInstance().CURRENT_MUSEUM_ID + " :: " + continueButton.getVisibility() + " :: " +
                                museum.getMuseumId());
                        // The INVISIBLE check keeps the fade from starting again if a tick arrives
                        // after it began.
                        if (Singleton.getInstance().CURRENT_MUSEUM_ID == museum.getMuseumId() && continueButton.getVisibility() == View.INVISIBLE) {

                            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(1000);

                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The button becomes VISIBLE only when the 1000 ms fade ends,
                                    // not when it starts.
                                    continueButton.setVisibility(View.VISIBLE);
                                    SearchServiceBeacons.rangingMode = false;

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            continueButton.startAnimation(animation);

                            // Cancelling inside the posted runnable stops later ticks, and nulling
                            // the field makes onDestroy skip it.
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Holds display names in the same order as languages, so a dialog position maps straight to a
     * Language.
     */
    private List<String> languagesAvailables = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_museum_info);

        name = (TextView) findViewById(R.id.name);
        TextView distance = (TextView) findViewById(R.id.distance);
        description = (WebView) findViewById(R.id.description);
        ImageButton call = (ImageButton) findViewById(R.id.call);
        ImageButton share = (ImageButton) findViewById(R.id.share);
        ImageButton location = (ImageButton) findViewById(R.id.location);
        ImageButton webside = (ImageButton) findViewById(R.id.webside);
        continueButton = (Button) findViewById(R.id.continueButton);
        topArtworksComponent = (TopArtworksComponent) findViewById(R.id.topArtworks);
        buttonLanguage = (Button) findViewById(R.id.buttonLanguage);

        // Reads "museumId" here and "distance" later in this method.
        Bundle extras = getIntent().getExtras();

        setProgressDialog(0, 0);

        DataSource dataSource = new DataSource(this);
        museum = dataSource.selectMuseum(extras.getInt("museumId"));

        // mobileData is split on "/" as size then minutes, for example "120/45" gives "120MB /
        // 45mins". If there is no slash, index 1 throws, and the catch logs it and leaves the text
        // unchanged.
        if (museum != null && museum.getMobileData() != null && !museum.getMobileData().equals("")) {

            try {
                String sizeText = museum.getMobileData().split("/")[0];
                String timeText = museum.getMobileData().split("/")[1];

                TextView multimediaWeightAndDurationText = (TextView) findViewById(R.id.multimediaWeightAndDurationText);
                multimediaWeightAndDurationText.setText(sizeText + "MB / " + timeText + "mins");
            } catch (Exception e) {
                Log.e("MuseumInfo", e.getMessage());
            }
        }

        // With no URL the website icon is dimmed to 0.44 alpha but keeps its click listener.
        if (museum.getUrl() == null || museum.getUrl().isEmpty() || museum.getUrl().equals("")) {
            findViewById(R.id.webside).setAlpha(0.44f);
        } else {
            findViewById(R.id.webside).setAlpha(1f);
        }

        // Each museum keeps its own language record. On the first visit the app-wide selected
        // language is used and saved, so later visits reuse it.
        String language = dataSource.selectLanguage(museum.getMuseumId());

        if (language == null) {
            language = Singleton.getSelectedLang(this);
            dataSource.insertLanguageRecord(language, museum.getMuseumId());
        }

        buttonLanguage.setText(language);

        // Closed before the network calls; insertMuseums opens its own DataSource.
        dataSource.closeDataSource();

        setConnection();

        // The argument order here is language then id, while getTopArtWork and getMuseum take id
        // then language. On failure or any non-200 code nothing is filled in.
        apiService.getAvailableLanguages(language, museum.getMuseumId()).enqueue(new retrofit.Callback<List<Language>>() {
            @Override
            public void onResponse(retrofit.Response<List<Language>> response, Retrofit retrofit) {
                if (response.code() == 200) {

                    languages = response.body();

                    for (Language l : languages) {
                        // Turns each language code into its name in the device locale, for example
                        // "en" becomes "English" on an English-language device.
                        languagesAvailables.add(new Locale(l.getLanguage()).getDisplayLanguage(Locale.getDefault()));
                    }

                    adapter = new ArrayAdapter<>(MuseumInfoActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, languagesAvailables);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });


        GradientDrawable shape = new GradientDrawable();
        // Converts 10 dp to pixels for the current density, for example 20 px at density 2.
        shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        shape.setColor(ContextCompat.getColor(this, R.color.colorBlue));

        continueButton.setBackground(shape);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Gives the top-artworks view half the screen height and the continue button 80% of the
        // width, for example 864 px on a screen 1080 px wide.
        topArtworksComponent.getLayoutParams().height = metrics.heightPixels / 2;

        continueButton.getLayoutParams().width = (int) (metrics.widthPixels * 0.8);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the default press and elevation animation that buttons have from Lollipop
            // on.
            continueButton.setStateListAnimator(null);
        }

        timer = new Timer();
        // The first check runs after 100 ms and then every 200 ms until it is cancelled.
        timer.schedule(doAsynchronousShowButton, 100, 200);

        distance.setText(extras.getString("distance"));
        // Runs Metrics.SendReading and then opens InitExperienceActivity with the museum id and
        // ticket-office flag.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Metrics.SendReading(MuseumInfoActivity.this).execute();

                Intent i = new Intent(getApplication(), InitExperienceActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("museumId", museum.getMuseumId());
                i.putExtra("ticketOffice", museum.isTicketoffice());
                startActivity(i);
                overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
            }
        });

        call.setOnClickListener(this);
        share.setOnClickListener(this);
        location.setOnClickListener(this);
        webside.setOnClickListener(this);
        buttonLanguage.setOnClickListener(this);

        // Also starts the top-artworks request in the current language.
        setValues(language);
    }

    public void showInfoAboutMultimedia(View view) {
        // The dialog is not cancelable, so only OK closes it.
        new AlertDialog.Builder(MuseumInfoActivity.this)
                .setMessage(getString(R.string.info_msg))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissDialog();
                    }
                })
                .create()
                .show();
    }

    private void setValues(String language) {
        name.setText(museum.getName());

        String encoding = "utf-8";


        // museum.getInfo() goes into the paragraph as it is, so any markup in it is rendered as
        // HTML.
        String html = "<!DOCTYPE html>" +
                " <html>" +
                " <style>" +
                " * {padding: 0;" +
                " margin: 0;}" +
                " body {background-color:#F5F5F5;}" +
                " p { color:#000000;" +
                " text-align: justify;" +
                " font-size: 18px;" +
                " }" +
                " </style>" +
                " <body>" +
                " <p>" + museum.getInfo() + "</p>" +
                " </body>" +
                "</html> ";

        description.clearCache(true);
        description.clearHistory();
        // A null base URL and null MIME type make the WebView read the string as HTML in UTF-8;
        // clearing the cache and history first stops an older description from showing when the
        // language changes.
        description.loadDataWithBaseURL(null, html, null, encoding, null);

        getTopArtworks(language);

    }

    private void getTopArtworks(String language) {

        apiService.getTopArtWork(museum.getMuseumId(), language).enqueue(new retrofit.Callback<List<TopArtWorks>>() {
            @Override
            public void onResponse(retrofit.Response<List<TopArtWorks>> response, Retrofit retrofit) {
                try {
                    // response.body() can be null on an error response. Null-pointer and
                    // illegal-argument exceptions from setImages are caught and printed, and the
                    // component is left as it was.
                    topArtworksComponent.setImages(response.body());
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void onMenuClick(View v) {
        Singleton.getInstance().CURRENT_ACTIVITY = -1;    //To know the current activity every time the user change to other activity
        Intent i = new Intent(getApplication(), MenuActivity.class);
        i.putExtra("museumId", museum.getMuseumId());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
    }

    public void onBackClick(View v) {
        this.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id for the five buttons registered in onCreate.
        switch (v.getId()) {
            case R.id.call:
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                callIntent.setData(Uri.parse(String.format(Locale.getDefault(), "tel:%s", museum.getTel())));
                startActivity(callIntent);
                break;
            case R.id.webside:
                // A null URL makes Uri.parse throw, and a URL that no app can open makes
                // startActivity throw. In both cases the icon is dimmed and the error is logged.
                try {
                    Uri uri = Uri.parse(museum.getUrl());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    findViewById(R.id.webside).setAlpha(0.44f);
                    Log.e("MuseumInfo", e.getMessage());
                }
                break;
            case R.id.location:
                Intent i = new Intent(this, FullMapActivity.class);
                i.putExtra("museumId", museum.getMuseumId());
                startActivity(i);
                overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
                break;
            case R.id.share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed viewer address with the museum id added at the end.
                String url = String.format(Locale.getDefault(), "http://viewer.example:9090/es/viewermuseum/%s",
                        museum.getMuseumId());
                share.putExtra(Intent.EXTRA_TEXT, url);
                share.setType("text/plain");
                startActivity(share);
                break;
            case R.id.buttonLanguage:
                AlertDialog.Builder builder = new AlertDialog.Builder(MuseumInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.select_language));

                // The dialog uses whatever adapter is set at the moment of the click.
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in the adapter, and it points to the same entry in
                        // languages because both lists were built in the same order.
                        String language = languages.get(which).getLanguage();

                        // The button shows a language code, so a refetch happens only when the
                        // picked code differs from the current one.
                        if (!buttonLanguage.getText().toString().equals(language)) {
                            insertMuseums(language);
                        }

                        buttonLanguage.setText(language);

                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancelText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
                break;
        }
    }

    /**
     * The stored language is updated first. The museum is then fetched again in that language and
     * the screen refilled, but only when online and on HTTP 200. The progress dialog goes either way.
     */
    private void insertMuseums(final String language) {

        showDialog();

        // This DataSource stays open while the request runs, and each branch below closes it and
        // dismisses the progress dialog once.
        final DataSource dataSource = new DataSource(this);
        dataSource.updateLanguageRecord(language, museum.getMuseumId());

        if (thereIsInternetConnection()) {

            apiService.getMuseum(museum.getMuseumId(), language).enqueue(new retrofit.Callback<Museum>() {
                @Override
                public void onResponse(retrofit.Response<Museum> response, Retrofit retrofit) {
                    if (response.code() == 200) {
                        // The response replaces the museum used by every other method, and it is
                        // saved locally before the screen is redrawn.
                        museum = response.body();

                        dataSource.updateMuseumRecord(MuseumInfoActivity.this, museum);
                        dataSource.closeDataSource();

                        dismissDialog();

                        // Redraws the name and description and requests the top artworks in the
                        // new language.
                        setValues(language);

                    } else {
                        dataSource.closeDataSource();
                        dismissDialog();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    dataSource.closeDataSource();
                    dismissDialog();
                }
            });
        } else {
            dataSource.closeDataSource();
            dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Only the exit animation is set, so the screen below appears without an enter animation.
        overridePendingTransition(0, R.anim.transition_to_right_out);
    }

    @Override
    public void onDestroy() {
        // Covers leaving before the museum ever matched, when the task has not cancelled the timer
        // itself.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true when the device has no Bluetooth adapter or is already in the requested state.
     * Otherwise it returns the result of enable() or disable(), which only starts the change and
     * does not wait for it.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) return true;
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }
}
