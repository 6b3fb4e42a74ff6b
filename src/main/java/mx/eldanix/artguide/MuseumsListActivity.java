/*
 * Drives the museum list screen. On each creation it first shows either a notice about the
 * previous crash or a prompt to rate the last visited museum, and until the terms are accepted an
 * overlay blocks the content. Once the location and phone permissions are granted, setScreen shows
 * the stored museums and starts a 100 ms timer that rebuilds both lists when Singleton's distance
 * map changes. It then runs SearchMuseums, which syncs the local database with the server on a
 * background thread and afterwards starts the location and beacon services.
 */
package mx.eldanix.artguide;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import mx.eldanix.artguide.adapters.MuseumsAdapter;
import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.core.MuseumsStatus;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.ForceUpdateChecker;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.services.SearchServiceLocation;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Call;

public class MuseumsListActivity extends BaseActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * All three are requested together whenever any one of them is missing.
     */
    private static String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
                                           Manifest.permission.ACCESS_COARSE_LOCATION,
                                           Manifest.permission.READ_PHONE_STATE};

    private ViewPager viewPagerNearest;

    private CirclePageIndicator indicator;
    private RecyclerView museumsList;
    private RelativeLayout progress_one;
    private RelativeLayout progress_two;

    private DataSource dataSource;
    private Timer timer;
    /**
     * Created while the activity is constructed on the main thread, so runnables that the timer
     * posts here run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Map reference stored by the last refreshDistance and compared with Singleton's map on every
     * timer tick; it is null until the first refresh.
     */
    protected Map<Integer, Integer> MUSEUMS_LOCATION;

    /**
     * TimerTask de actualizacion
     */
    private TimerTask doAsynchronousDistance = new TimerTask() {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // The timer runs on its own thread, so the work is posted to the UI thread because
            // refreshDistance rebuilds views.
            handler.post(new Runnable() {
                public void run() {
                    // Any exception is swallowed so that one failing tick does not crash the UI
                    // thread; the next tick, 100 ms later, tries again.
                    try {
                        // Nothing happens until Singleton has a map. The first time, a refresh is
                        // unconditional. After that, a refresh runs as soon as a key in the stored
                        // map has a different value, e.g. stored {4:120} against current {4:90}.
                        // Keys present only in Singleton's map are not checked.
                        if(Singleton.getInstance().MUSEUMS_LOCATION!=null){
                            if ( MUSEUMS_LOCATION != null) {
                                for (Map.Entry<Integer, Integer> location : MUSEUMS_LOCATION.entrySet()) {
                                    if (!Objects.equals(location.getValue(), Singleton.getInstance().MUSEUMS_LOCATION.get(location.getKey()))) {
                                        refreshDistance();
                                        return;
                                    }
                                }
                            } else {
                                refreshDistance();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    /**
     * Builds a non-cancellable notice whose only button clears the crash flag, so the message
     * appears once per crash.
     */
    public AlertDialog showSimpleAlertDialog(String msg, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Uops! Lo sentimos.");
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences preferences = MuseumsListActivity.this.getSharedPreferences(MuseumsListActivity.this.getPackageName(), MODE_PRIVATE);
                // commit writes synchronously, so the cleared flag is on disk before the dialog
                // closes.
                preferences.edit().putBoolean("reloaded_from_crash", false).commit();
            }
        });

        return builder.create();
    }

    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing.
     */
    AlertDialog alertDialog = null;

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same package-named preferences file in which MyApplication's crash handler sets
        // reloaded_from_crash.
        final SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // A crash notice and the rating prompt are exclusive: after a crash the rating prompt
        // waits for a later launch.
        if(preferences.getBoolean("reloaded_from_crash",false)){
            Log.d("MyAppLogger", "Something went wrong last time");
            alertDialog = showSimpleAlertDialog("Ocurrió un error inesperado la última vez que usaste ArtGuide. Hemos generado un reporte para que no vuelva a ocurrir.", this);
            alertDialog.show();
        } else { //AQUÍ REVISAR SI HAY UN DIALOGO DE CALIFICAR USO DE LA APP
            Log.d("MyAppLogger", "All fine");

            // 0 means no museum is awaiting a rating.
            int museumId = preferences.getInt("last_museum", 0);

            if(museumId != 0){ //HAY QUE PREGUNTARLE AL USUARIO QUÉ LE PARECIO
                // A short-lived DataSource is used because the dataSource field is only created
                // further down.
                DataSource source = new DataSource(this);
                final Museum myMuseum = source.selectMuseum(museumId);
                source.closeDataSource();

                final Dialog rankDialog = new Dialog(this);
                rankDialog.setContentView(R.layout.rank_dialog);
                // Dismissing with back or an outside touch bypasses both buttons, so last_museum
                // keeps its id and the prompt appears again on the next onCreate.
                rankDialog.setCancelable(true);
                final RatingBar ratingBar = (RatingBar) rankDialog.findViewById(R.id.dialog_ratingbar);
                ratingBar.setRating(4);

                TextView title = (TextView) rankDialog.findViewById(R.id.rank_dialog_title);
                title.setText("¿Qué te pareció ArtGuide?");

                TextView text = (TextView) rankDialog.findViewById(R.id.rank_dialog_msg);

                // Falls back to the id as text, e.g. museum 12 is shown as "12".
                final String museumName;
                if(myMuseum.getName() != null){
                    museumName = myMuseum.getName();
                } else {
                    museumName = ""+museumId;
                }

                text.setText("Haz visitado recientemente el museo ".concat(museumName).concat(" ¿Cómo calificas tu experiencia?"));

                Button acceptar = (Button) rankDialog.findViewById(R.id.rank_dialog_button_accept);
                acceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rating is only logged, and the cast truncates it, e.g. 3.5 stars
                        // logs as 3.
                        Log.d("RatingApp", "You have rated your experience at museum ".concat(museumName).concat(" as: " + (int) ratingBar.getRating()));
                        // Both buttons reset the id to 0, so an answered prompt is not repeated.
                        preferences.edit().putInt("last_museum", 0).commit();
                        rankDialog.dismiss();
                    }
                });

                Button cancelar = (Button) rankDialog.findViewById(R.id.rank_dialog_button_cancel);
                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preferences.edit().putInt("last_museum", 0).commit();
                        rankDialog.dismiss();
                    }
                });
                rankDialog.show();
            }

        }

        // Registers this activity as the listener, so onUpdateNeeded can raise the update dialog
        // over the screen.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        setContentView(R.layout.activity_museums_list);

        museumsList = (RecyclerView) findViewById(R.id.museumsList);
        progress_one = (RelativeLayout) findViewById(R.id.progress_one);
        progress_two = (RelativeLayout) findViewById(R.id.progress_two);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        viewPagerNearest =  (ViewPager) findViewById(R.id.viewPager);
        dataSource = new DataSource(this);
        setProgressDialog(0, 0);

        // Leads to setScreen either at once or after the user grants the request.
        checkPermission();

        // Terms not yet accepted: the content is made unclickable and the overlay slides in from
        // the bottom above it.
        if(!preferences.getBoolean("termsAccepted", false)){

            findViewById(R.id.layout).setClickable(false);

            findViewById(R.id.termsAndConditions).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.termsLink)).setPaintFlags(((TextView)findViewById(R.id.termsLink)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((TextView)findViewById(R.id.privacyLink)).setPaintFlags(((TextView)findViewById(R.id.privacyLink)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((TextView)findViewById(R.id.extract)).setText(getResources().getString(R.string.termsSnippet));

            findViewById(R.id.termsAndConditions).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.enter_from_bottom));

            findViewById(R.id.termsAndConditions).setClickable(true);
            findViewById(R.id.termsAndConditions).setFocusable(true);

        } else {

            // Terms already accepted: the content is raised above the hidden overlay and the
            // overlay's buttons are disabled so they cannot receive taps.
            findViewById(R.id.layout).bringToFront();

            findViewById(R.id.cancel).setFocusable(false);
            findViewById(R.id.cancel).setClickable(false);
            findViewById(R.id.accept).setFocusable(false);
            findViewById(R.id.accept).setClickable(false);

            // The device language is only logged here.
            String lang = Locale.getDefault().getLanguage();

            Log.d("LocaleLang", "Language=".concat(lang));

        }

    }

    /**
     * Handles the overlay's accept button. The persisted flag skips the overlay on later launches;
     * the overlay is hidden, its buttons disabled and the content made clickable again.
     */
    public void acceptTerms(View view){

        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        preferences.edit().putBoolean("termsAccepted", true).commit();

        findViewById(R.id.termsAndConditions).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.exit_to_bottom));
        findViewById(R.id.termsAndConditions).setVisibility(View.GONE);

        findViewById(R.id.layout).setClickable(true);
        findViewById(R.id.layout).bringToFront();

        findViewById(R.id.termsAndConditions).setFocusable(false);
        findViewById(R.id.termsAndConditions).setClickable(false);

        view.setClickable(false);
        view.setFocusable(false);

        findViewById(R.id.cancel).setFocusable(false);
        findViewById(R.id.cancel).setClickable(false);

    }

    /**
     * The flag stays false and the user is sent to the home screen by the overridden
     * onBackPressed. That does not finish this activity.
     */
    public void cancelTerms(View view){
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        preferences.edit().putBoolean("termsAccepted", false).commit();
        Toast.makeText(this, getResources().getString(R.string.acceptTerms), Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    /**
     * Opens the terms page in whatever app handles ACTION_VIEW for web links.
     */
    public void goToTerms(View view){
        Intent goTerms = new Intent(Intent.ACTION_VIEW);
        goTerms.setData(Uri.parse("http://museumapp.example/es/terminos"));
        startActivity(goTerms);
    }

    public void goToPrivacy(View view){
        Intent goPrivacy = new Intent(Intent.ACTION_VIEW);
        goPrivacy.setData(Uri.parse("http://museumapp.example/es/privacidad"));
        startActivity(goPrivacy);
    }

    /**
     * From Android O on, services started from the background must use startForegroundService and
     * then call startForeground soon after.
     */
    private void initServices(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, SearchServiceLocation.class));
            startForegroundService(new Intent(this, SearchServiceBeacons.class));
        }else {
            startService(new Intent(this, SearchServiceLocation.class));
            startService(new Intent(this, SearchServiceBeacons.class));
        }
    }

    /**
     * Runs on the SearchMuseums background thread, because call.execute blocks until the server
     * answers.
     */
    private void insertMuseums(final int museumId, final String query){

        // The language record is created the first time a museum is seen, even with no connection.
        if(dataSource.selectLanguage(museumId)==null){
            dataSource.insertLanguageRecord(Singleton.getSelectedLang(this),museumId);
        }
        if(thereIsInternetConnection()){
            Call<Museum> call = BaseActivity.apiService.getMuseum(museumId, Singleton.getSelectedLang(this));
            try {
                Museum museum = call.execute().body();

                // Only "update" and "insert" write anything; any other value skips the write but
                // still redraws the list.
                switch(query){

                    case "update":

                        dataSource.updateMuseumRecord(this, museum);

                        break;

                    case "insert":

                        dataSource.insertMuseumRecord(this, museum);

                        break;
                }

                // Redrawing after each museum makes the grid fill in one museum at a time while
                // the sync runs.
                showMuseums();

            } catch (IOException e){
                e.printStackTrace();
            } catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets each museum's distance in place from Singleton's map, using -1 when the museum has no
     * entry. E.g. map {3:250} gives museum 3 a distance of 250 and museum 5 a distance of -1. When
     * the map is null, distances are left as they were.
     */
    private List<Museum> setMuseumsDistance(List<Museum> list){
        final Map<Integer, Integer> LOCATION = Singleton.getInstance().MUSEUMS_LOCATION;

        if(LOCATION != null) {
            for(Museum museum : list){
                museum.setDistance(LOCATION.get(museum.getMuseumId()) != null ? LOCATION.get(museum.getMuseumId()) : -1);
            }
        }

        return list;
    }

    protected void refreshDistance() {
        // Stores the map reference that the timer compares against on its next ticks.
        MUSEUMS_LOCATION = Singleton.getInstance().MUSEUMS_LOCATION;
        showPopulars();
        showMuseums();
    }

    /**
     * Safe to call from the sync thread, because the work is wrapped in runOnUiThread.
     */
    public void showMuseums(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This local DataSource hides the field, and it is opened and closed for each
                // redraw.
                DataSource dataSource = new DataSource(getApplicationContext());
                ArrayList<Museum> museums = dataSource.selectListMuseums();
                dataSource.closeDataSource();

                List<Museum> museum = setMuseumsDistance(museums);

                MuseumsAdapter adapter = new MuseumsAdapter(museum);

                // With no museums stored, the second spinner stays visible.
                if(museum.size() > 0){
                    progress_two.setVisibility(View.GONE);
                }

                // A new two-column vertical grid manager and a new adapter are created on every
                // redraw.
                StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

                museumsList.setLayoutManager(mLayoutManager);
                museumsList.setAdapter(adapter);
                museumsList.invalidateItemDecorations();
            }
        });
    }

    /**
     * Sorting uses Museum's own compareTo. The pager then shows the first four, or all when fewer
     * are stored.
     */
    public void showPopulars(){
        // Touches views directly, so it must run on the UI thread, as it does from the timer's
        // posted runnable.
        DataSource dataSource = new DataSource(getApplicationContext());
        ArrayList<Museum> museums = dataSource.selectListMuseums();
        dataSource.closeDataSource();

        List<Museum> museum = setMuseumsDistance(museums);
        Collections.sort(museum);

        // The static list is assigned before the adapter is built. E.g. 6 museums leave the first
        // 4 after sorting, 2 leave both, and 0 give an empty list, with the first spinner kept
        // visible.
        mx.eldanix.artguide.adapters.ViewPagerAdapter.museums = museum.subList(0, Math.min(4, museum.size()));

        if(museum.size() > 0){
            progress_one.setVisibility(View.GONE);
        }

        mx.eldanix.artguide.adapters.ViewPagerAdapter viewPagerAdapter = new mx.eldanix.artguide.adapters.ViewPagerAdapter(MuseumsListActivity.this);

        viewPagerNearest.setAdapter(viewPagerAdapter);

        // The indicator is rebound so that its dots match the new adapter's pages.
        indicator.setViewPager(viewPagerNearest);
    }

    /**
     * Pages hold whatever fragments were passed to addFrag, in insertion order, and the count is
     * the number added so far.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The non-short-circuit | evaluates both checks. location is true if either location
            // permission is missing.
            boolean location = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                               | checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

            boolean phone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;

            if (location || phone ) {
                Log.d("ZZZ", "Requesting  user permission");
                requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else {
                setScreen();
            }
        } else {
            // Before Android M, permissions are granted at install time, so the screen is set up
            // directly.
            setScreen();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so that no more ticks post refreshes to a destroyed activity.
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // A dialog still showing when the activity is destroyed would leak its window.
        if(alertDialog != null && alertDialog.isShowing()){
            Log.d("MyAppLogger", "alertDialog is showing, so dismiss it to avoid Exception");
            alertDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        Singleton.getInstance().CURRENT_ACTIVITY = 1;
        // The Estimote SDK checks that Bluetooth and location requirements are met and shows its
        // own dialogs if they are not.
        SystemRequirementsChecker.checkWithDefaultDialogs(this);
        primerplano = true;
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the launcher instead of finishing, so this activity stays in its task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Only grantResults[0], fine location, decides. If fine location is granted but
                // phone state is denied, setScreen still runs.
                Log.d("ZZZ", "user already answered permission request");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setScreen();
                    Log.d("ZZZ", "user granted permissions");
                } else {
                    Log.d("ZZZ", "One permission (at least) was not granted by user");
                    // Asked again only while the system still shows the request: after "don't ask
                    // again" it is denied at once, and asking would never end.
                    for (String permission : PERMISSIONS) {
                        if (shouldShowRequestPermissionRationale(permission)) {
                            checkPermission();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Called once permissions are settled. It shows cached data first, then starts the distance
     * timer, the SDK and the server sync.
     */
    private void setScreen() {
        // Paired with dismissDialog in SearchMuseums.onPostExecute, which closes it once the sync
        // ends.
        showDialog();

        // Cached museums appear before the sync, which may take a while or fail offline.
        if(!dataSource.isEmptyMuseum()){
            showMuseums();
        }

        timer = new Timer();

        // The task runs with no delay and then every 100 ms, and it is scheduled only while the
        // pager has no adapter yet.
        if (viewPagerNearest.getAdapter() == null ) {
            timer.schedule(doAsynchronousDistance, 0L, 100L);
        }

        viewPagerNearest.invalidate();

        // Initialised before the sync so that the beacon service started in onPostExecute finds
        // the SDK configured.
        EstimoteSDK.initialize(this, getString(R.string.appId), getString(R.string.appToken));
        EstimoteSDK.enableDebugLogging(true);

        // Sync museums with the server, then start the search services
        SearchMuseums searchMuseums = new SearchMuseums();
        searchMuseums.execute();
    }

    /**
     * Reconciles the local museums with the server's status list off the UI thread, then starts
     * the services on the UI thread.
     */
    public class SearchMuseums extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean insertsOrUpdates = false;
            setConnection();
            if(thereIsInternetConnection()) {

                Call<List<MuseumsStatus>> call = apiService.getMuseumsStatus(Singleton.getSelectedLang(MuseumsListActivity.this));

                try {
                    List<MuseumsStatus> museumsStatusList = call.execute().body();

                    // Local museum ids mapped to their update stamps. Ids are removed as the
                    // server list matches them, so whatever remains is gone from the server.
                    Map<Integer, String> museumsStatus = dataSource.selectMuseumsStatusUpdate();

                    for (MuseumsStatus museumStatus : museumsStatusList) {

                        if (museumsStatus.containsKey(museumStatus.getMuseumId())) {
                            // E.g. local {1:"a", 2:"b"} against server [(1,"a"), (3,"c")]: museum
                            // 1 is unchanged, 3 is inserted, and 2 is left over and deleted below.
                            if (!museumsStatus.get(museumStatus.getMuseumId()).equals(museumStatus.getUpdate())) {
                                insertMuseums(museumStatus.getMuseumId(), "update");
                            }
                            museumsStatus.remove(museumStatus.getMuseumId());
                        } else {
                            insertMuseums(museumStatus.getMuseumId(), "insert");
                        }
                    }

                    for (Map.Entry<Integer, String> museumStatus : museumsStatus.entrySet()) {
                        dataSource.deleteMuseum(museumStatus.getKey());
                    }

                    // Reached only when the whole sync finished. No connection, an IOException or
                    // a null body leave it false, and then showMessageMuseumsSync runs.
                    insertsOrUpdates = true;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return insertsOrUpdates;
        }

        @Override
        protected void onPostExecute(Boolean insertsOrUpdates){
            if(!insertsOrUpdates){
                showMessageMuseumsSync();
            }
            dismissDialog();
            initServices();
        }
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // Shows a dialog that can be closed only with its buttons: "Update" opens the store URL,
        // and "No, thanks" closes this activity only when Metrics.isConnectedWifi returns true.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue enjoying.")
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        }).setNegativeButton("No, thanks",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(Metrics.isConnectedWifi(MuseumsListActivity.this)){
                                    finish();
                                }
                            }
                        }).create();
        // Both calls are needed: the first blocks outside touches and the second blocks the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK opens the store in its own task, and finish removes this screen
     * behind it.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
