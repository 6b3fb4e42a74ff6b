/*
 * Runs as a foreground service that ranges Bluetooth beacons with the Estimote SDK, estimates the
 * nearest beacon by summing signal strength over a few scan rounds, and opens the artwork content
 * tied to that beacon. Each ranging callback either adds to a shared static ranking table or, once
 * the round count is reached, picks the best key, resets the table and passes the key to
 * showContent. showContent maps the beacon major to a museum through the local database and, when
 * conditions match, starts LoadArtWork, which syncs artworks from the API into the database and
 * opens one artwork or a list. Scanning is stopped while loading and restarted by endLoad or five
 * seconds after the screens open.
 */
package mx.eldanix.artguide.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mx.eldanix.artguide.ArtWorkActivity;
import mx.eldanix.artguide.ArtWorkListActivity;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.WelcomeMuseumActivity;
import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.core.Multimedia;
import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.DownloadFileHttp;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Call;

public class SearchServiceBeacons extends Service {

    private BeaconManager beaconManager;
    private Activity activity = new Activity();
    /**
     * Number of accumulating rounds before a nearest-beacon decision. It is static and shared by
     * every instance, and the callback after these rounds is spent on the decision.
     */
    private static int ROUNDS = 2;
    /**
     * Rounds accumulated since the last decision; reset to 0 by each decision and by resetState.
     */
    private static int round = 0;
    /**
     * When false, the ranging callback ignores results entirely; it is public and static, so it
     * can be changed from outside this class.
     */
    public static boolean rangingMode = true;
    /**
     * Maps uuid:::major:::minor keys to the summed shifted RSSI of that beacon over the current
     * rounds.
     */
    private static HashMap<String,Integer> ranking = new HashMap<>();
    /**
     * Minor of the artwork shown last. showContent skips loading when the nearest beacon has this
     * minor, and -1 matches no beacon minor until one is shown.
     */
    private static int workArtOnScreen = -1;
    public static boolean NOISELESS = false; //Quiet Mode
    /**
     * Count of artworks in the last LoadArtWork response; openActivity opens the single-artwork
     * screen only when it is exactly 1.
     */
    private int ResponseSize;
    /**
     * Pending artworks whose multimedia is still to load; each LoadMultimedia removes its own
     * entry, and the next one starts from the head.
     */
    private List<DownloadMultimedia> downloadMultimedias;
    /**
     * Museum the service has locked onto, where 0 means none yet; startScanning chooses which
     * regions to range from it.
     */
    private static int IDMUSEUMGLOBAL;

    /**
     * A region with null major and minor matches every beacon broadcasting its proximity UUID.
     */
    private final BeaconRegion ALL_ESTIMOTE_BEACONS_REGION = new BeaconRegion("rid", UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), null, null);
    private final BeaconRegion ALL_ESTIMOTE_BEACONS_REGION_2 = new BeaconRegion("rid2", UUID.fromString("00000000-0000-0000-0000-000000000000"), null, null);




    /**
     * Clears the static ranking state so the next decision starts fresh; resetting workArtOnScreen
     * to -1 lets the beacon of the last shown artwork trigger loading again.
     */
    public static void resetState(){
        round = 0;
        ranking.clear();
        workArtOnScreen = -1; //esto sirve para que se actualice la informacion cada que vuelva a entrar
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops ranging on both regions before disconnecting the manager that onStartCommand
        // created.
        stopScanning();
        beaconManager.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start replaces the manager, so the one it had is disconnected first.
        if (beaconManager != null)
            beaconManager.disconnect();
        beaconManager = new BeaconManager(this);
        // Scans for 200 ms with no wait between scans, so results arrive about five times a second
        // and two rounds plus the decision take roughly 0.6 s.
        beaconManager.setForegroundScanPeriod(200, 0);

        DataSource dataSource = new DataSource(getApplicationContext());
        dataSource.selectMuseumsMajor();
        dataSource.closeDataSource();

        beaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override
            public void onBeaconsDiscovered(BeaconRegion beaconRegion, final List<Beacon> beacons) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {

                        int beaconRSSI = 0;
                        int rankingRSSI = 0;
                        String currentKey = null;
                        String bestKey = null;

                        // Beacon results that arrive while rangingMode is false are dropped,
                        // neither counted nor used for a decision.
                        if (rangingMode) {
                            // With ROUNDS 2, callbacks 1 and 2 add to the table, and callback 3
                            // makes the decision without counting its own beacons.
                            if (round < ROUNDS) {
                                round++;
                                Log.d("Beacons", "Round: " + round + " of " + ROUNDS );
                                for (Beacon beacon : beacons) {
                                    Log.i("Beacons", "\t\tBeacon Detected: " + beacon);
                                    if(beacon.getRssi()==0){
                                        continue;
                                    }
                                    // Shifting by 95 makes nearer beacons add more: -70 dBm adds
                                    // 25, -90 adds 5, and a reading below -95 adds a negative
                                    // amount.
                                    beaconRSSI = 95 + beacon.getRssi(); //for making integer in positive form
                                    rankingRSSI = 0;
                                    currentKey = uniqueKey(beacon);
                                    if (ranking.containsKey(currentKey)) {
                                        rankingRSSI = ranking.get(currentKey);
                                    }
                                    // Two rounds at -70 and -75 leave a sum of 25 + 20 = 45 for
                                    // this key.
                                    ranking.put(uniqueKey(beacon), rankingRSSI + beaconRSSI);
                                }
                            } else {
                                Log.d("Beacons", " - - - - - - - - - -   Ranking  Table   - - - - - - - - - - -");
                                for (Map.Entry me : ranking.entrySet()) {
                                    Log.i("Beacons", "" + me);
                                    rankingRSSI = Integer.valueOf(me.getValue().toString());
                                    // Only sums above ROUNDS qualify, so with ROUNDS 2 a sum of 2
                                    // or less is rejected.
                                    if (rankingRSSI > ROUNDS) {
                                        if (bestKey == null) {
                                            bestKey = me.getKey().toString();
                                        } else {
                                            // The comparison is strict, so on a tie the key met
                                            // first in HashMap iteration order wins, and that
                                            // order is not defined.
                                            if (ranking.get(me.getKey()) > ranking.get(bestKey)) {
                                                bestKey = me.getKey().toString();
                                            }
                                        }
                                    }
                                }
                                Log.d("Beacons", "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
                                // The table and round counter reset after every decision, whether
                                // or not any beacon qualified.
                                round=0;
                                ranking.clear();
                                Log.d("Beacons", "Estimated Nearest Beacon: "+ bestKey + "\n\n" );
                                if (bestKey != null) {
                                    showContent(bestKey);
                                }
                            }
                         }
                    }
                });
            }
        });

        startRanging();
        return START_NOT_STICKY;
    }

    private String uniqueKey(Beacon beacon){
        // showContent splits this key on ':::', taking index 1 as major and index 2 as minor; the
        // UUID text contains only hyphens, so it does not disturb the split.
        return beacon.getProximityUUID() + ":::" + beacon.getMajor() + ":::" + beacon.getMinor();
    }



    private void stopScanning(){
        beaconManager.stopRanging(ALL_ESTIMOTE_BEACONS_REGION);
        beaconManager.stopRanging(ALL_ESTIMOTE_BEACONS_REGION_2);
    }

    /**
     * Ranges both regions while no museum is locked, only the second region for museum 47, and
     * only the first region for any other museum.
     */
    private void startScanning(){
        if(IDMUSEUMGLOBAL == 0)
        {
            beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION);
            beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION_2);
        }
        else if(IDMUSEUMGLOBAL == 47)
            beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION_2);
        else
            beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION);


    }

    /**
     * Ranging can start only after the SDK service connects, so it begins in the ready callback;
     * this first start covers both regions whatever IDMUSEUMGLOBAL holds.
     */
    private void startRanging() {
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION);
                beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION_2);
            }
        });
    }

    private void showContent(String beacon) {
        int major = 0;
        int foundMinor= 0;

        // For the key "uuid:::5:::12", major is 5 and minor is 12.
        major = Integer.parseInt(beacon.split(":::")[1]);
        foundMinor = Integer.parseInt(beacon.split(":::")[2]);


        DataSource dataSource = new DataSource(getApplicationContext());
        // Maps beacon major to museum id; a beacon whose major is not in this map is ignored.
        Map<Integer, Integer> majors = dataSource.selectMuseumsMajor();
        dataSource.closeDataSource();

        int idMuseum = 0;


        Log.w("Found beacon","foundMinor "+foundMinor +" foundMajor "+major);
        if (majors.containsKey(major)) {
            idMuseum = majors.get(major);
            // Below activity value 4, a detection only sets the current museum; the first such
            // detection also locks IDMUSEUMGLOBAL and restarts scanning on that museum's regions.
            if (Singleton.getInstance().CURRENT_ACTIVITY < 4){
                Singleton.getInstance().CURRENT_MUSEUM_ID = idMuseum;

                if(IDMUSEUMGLOBAL == 0)
                {//Obtener los ranging
                    IDMUSEUMGLOBAL = idMuseum;
                    stopScanning();
                    // Once the museum is locked, later callbacks stop ranking in this service.
                    rangingMode = false;
                    startScanning();
                }

            }

            // Content loads only at activity value 4, for a beacon of the current museum whose
            // minor is not already on screen; ranging is turned off first, so no second load
            // starts meanwhile.
            if (Singleton.getInstance().CURRENT_ACTIVITY == 4 && idMuseum == Singleton.getInstance().CURRENT_MUSEUM_ID && workArtOnScreen != foundMinor) {
                rangingMode = false;
                try {
                    BaseActivity.showDialog();
                    BaseActivity.vibrar(getApplicationContext());
                } catch (Exception e) {
                    Log.e("SearchService", e.toString());
                }
                // Passes minor first, then museum id, the order doInBackground reads them in.
                new LoadArtWork().execute(foundMinor, idMuseum);
            }
        }
    }


    /**
     * Runs the artwork sync off the main thread. It returns true on success, false on a request or
     * parse failure, and null without a connection; onPostExecute maps these to openActivity or an
     * endLoad code.
     */
    public class LoadArtWork extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... integers) {
            // null stands for no connection, so onPostExecute shows that message alone.
            Boolean success = false;
            BaseActivity.setConnection();
            int minorNumber = integers[0];
            int museumNumber  = integers[1];
            Call<List<ArtWork>> call;
            DataSource dataSource = new DataSource(getApplicationContext());
            // Local artworks for this minor, keyed by artwork id; entries still left after the
            // loop exist locally but not in the response, and are deleted.
            Map<Integer, String> artsList = dataSource.selectArtworkStatusUpdate(minorNumber);

            if (thereIsInternetConnection()) {

                // Scanning stops during loading so no new detection interrupts it; endLoad or the
                // delayed task in openActivity restarts it.
                stopScanning();
                rangingMode = false;
                // The museum request only sets NOISELESS; any failure is logged, and loading
                // continues.
                Call<Museum> museumCall = BaseActivity.apiService.getMuseum(museumNumber,Singleton.getSelectedLang(SearchServiceBeacons.this));
                try {
                    Museum museum = museumCall.execute().body();

                    Log.d("Beacons","ROUNDS="+museum.getRoundsAndroid());
                    NOISELESS = museum.isNoisless();

                    if(NOISELESS)
                        Log.i("SearchBeaconsService","Change to  Noiseless mode... Shhhh!");

                    Log.i("SearchBeaconsService","Number of Rounds set to "+ROUNDS+" for MuseumId = "+ museum.getMuseumId());
                }
                catch(Exception e)
                {
                    Log.e("SearchBeaconsService","Error when setting ROUNDS ::: "+e.toString());
                }
                call = BaseActivity.apiService.getArtworkByMinor(minorNumber, museumNumber,Singleton.getSelectedLang(SearchServiceBeacons.this));
                try {
                    List<ArtWork> artWorkList = call.execute().body();
                    // A null body throws NullPointerException here, which is caught below, so the
                    // task returns false.
                    ResponseSize = artWorkList.size();
                    downloadMultimedias = new LinkedList<>();
                    for (ArtWork artWork : artWorkList) {

                        if (artsList.containsKey(artWork.getArtWorkId())) {
                            dataSource.updateArtworkRecord(getApplicationContext(), artWork);
                            artsList.remove(artWork.getArtWorkId());
                        } else {
                            dataSource.insertArtworkRecord(getApplicationContext(), artWork);
                        }

                        // Adds one entry per artwork in response order; onPostExecute opens the
                        // first entry.
                        downloadMultimedias.add(new DownloadMultimedia(minorNumber, museumNumber, artWork.getArtWorkId()));

                    }
                    for (Map.Entry<Integer, String> entry : artsList.entrySet())
                        dataSource.deleteArtwork(entry.getKey());
                    dataSource.closeDataSource();

                    success = true;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else
                success = null;

            dataSource.closeDataSource();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null is checked first because unboxing a null result would throw.
            if (result == null)
                endLoad(2);
            else if (result) {
                if (downloadMultimedias.size() > 0)
                    openActivity(downloadMultimedias.get(0).getMinorId(), downloadMultimedias.get(0).getMuseumId(), downloadMultimedias.get(0).getArtworkId());
                else
                    endLoad(3);
            }else
                endLoad(1);
        }
    }

    /**
     * Restarts scanning and dismisses the dialog, then shows a message for code 1, 2 or 3, where 3
     * means the response held no artworks; any other code shows nothing.
     */
    private void endLoad(Integer code) {
        startScanning();
        BaseActivity.dismissDialog();
        Log.d("TESTING","SearchServiceBeacon");
        if (code == 1)//mensaje de error profundo
            BaseActivity.showMessage();
        else if (code == 2)//mensaje de falta de conexion a internet
            BaseActivity.showMessageNoInternet();
        else if (code == 3)
            BaseActivity.showMessageNoDownload();
    }


    /**
     * equals is not overridden, so List.remove matches only the same instance.
     */
    public static class DownloadMultimedia {
        private int minorId, museumId, artworkId;

        public DownloadMultimedia(int minorId, int museumId, int artworkId) {
            this.minorId = minorId;
            this.museumId = museumId;
            this.artworkId = artworkId;
        }

        public int getMinorId() {
            return minorId;
        }
        public int getMuseumId() {
            return museumId;
        }
        public int getArtworkId() {
            return artworkId;
        }
    }

    /**
     * Syncs one artwork's multimedia into the database and downloads its files; onPostExecute then
     * starts the next pending entry or opens the screens when none remain.
     */
    public class LoadMultimedia extends AsyncTask<String, Void, Boolean> {

        private DownloadMultimedia downloadMultimedia;

        public LoadMultimedia(DownloadMultimedia downloadMultimedia) {
            this.downloadMultimedia = downloadMultimedia;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean success = false;
            int artworkId;
            boolean downloaded = true;

            artworkId = downloadMultimedia.getArtworkId();
            Call<List<Multimedia>> call = BaseActivity.apiService.getMultimedia(artworkId,Singleton.getSelectedLang(SearchServiceBeacons.this));

            try {
                List<Multimedia> multimediaList = call.execute().body();

                boolean result;
                DataSource dataSource = new DataSource(getApplicationContext());
                // Local multimedia for the artwork, keyed by id; ids missing from the response are
                // deleted after the loop.
                Map<Integer, String> multimedia = dataSource.selectMultimediaStatus(artworkId);
                for (Multimedia item : multimediaList) {
                    item.setIdArtWork(downloadMultimedia.getArtworkId());
                    if (multimedia.containsKey(item.getIdMultimedia())) {
                        result = insertMultimedia(item, "update");
                        // downloaded stays true only if every item saved; one failure makes the
                        // task fail, but the remaining items are still processed.
                        downloaded = downloaded && result;
                        multimedia.remove(item.getIdMultimedia());
                    } else {
                        result = insertMultimedia(item, "insert");
                        downloaded = downloaded && result;
                    }
                }

                for (Map.Entry<Integer, String> entry : multimedia.entrySet()) {
                    dataSource.deleteMultimedia(entry.getKey());
                }
                dataSource.closeDataSource();

                success = downloaded;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Removes this task's own entry, even on failure, so the head of the list is the next
            // artwork to process.
            downloadMultimedias.remove(downloadMultimedia);
            return success;
        }

        private Boolean insertMultimedia(Multimedia multimedia, String tag) {
            boolean result = false;
            DownloadFileHttp downloadFileHttp = new DownloadFileHttp(multimedia.getMultimediaURL());

            try {
                // Bytes are fetched only for types other than 0 and 3; items of those two types
                // are stored without fetched bytes.
                if (!(multimedia.getMultimediaType() == 3 || multimedia.getMultimediaType()==0)){
                    multimedia.setPathByte(downloadFileHttp.run());
                }

                DataSource dataSource = new DataSource(getApplicationContext());
                switch (tag) {
                    case "insert":
                        dataSource.insertMultimediaRecord(getApplicationContext(), multimedia);
                        break;
                    case "update":
                        dataSource.updateMultimediaRecord(getApplicationContext(), multimedia);
                        break;
                }
                dataSource.closeDataSource();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (downloadMultimedias.size() > 0)
                    new LoadMultimedia(downloadMultimedias.get(0)).execute();
                else{
                    openActivity(downloadMultimedia.getMinorId(), downloadMultimedia.getMuseumId(), downloadMultimedia.artworkId);
                }
            } else
                endLoad(1);
        }
    }

    private void openActivity(final int minorId, final int museumId, final int artworkId) {

        // Exactly one artwork starts its reading time and opens its detail screen over the welcome
        // screen; any other count opens the list for the minor instead.
        if(ResponseSize == 1){
            Metrics.setReadingTime(getApplicationContext(),artworkId);
            Metrics.CURRENT_ARTWORK = artworkId;
            Intent mi = new Intent(getApplication(), WelcomeMuseumActivity.class);
            mi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mi);

            Intent i = new Intent(getApplication(), ArtWorkActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("backButton", false);
            i.putExtra("minorId", minorId);
            i.putExtra("museumId", museumId);
            i.putExtra("artWorkId", artworkId);
            startActivity(i);
        }else {

            Intent i = new Intent(getApplication(), WelcomeMuseumActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            Intent list = new Intent(getApplication(), ArtWorkListActivity.class);
            list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            list.putExtra("minorId", minorId);
            list.putExtra("museumId", museumId);
            startActivity(list);

        }

        //wait
        Handler mHandler = new Handler();
        // After 5 s the minor is recorded as on screen, so the same beacon does not reload it, and
        // scanning resumes; openActivity runs from onPostExecute, so this Handler posts to the
        // main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                workArtOnScreen = minorId;
                startScanning();
            }
        }, 5000);
    }

    public boolean thereIsInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }



    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification = new Notification();
        // Android O and later need a notification channel for the foreground notification;
        // IMPORTANCE_NONE is the lowest channel importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "mx.eldanix.artguide";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"BeaconsService",NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Artguide running is active...")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        }

        // Below Android O the plain Notification is used as it is; id 2 identifies the ongoing
        // notification for this service.
        startForeground(2,notification);
    }
}
