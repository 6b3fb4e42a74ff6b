package mx.eldanix.artguide.objects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import mx.eldanix.artguide.ArtWorkActivity;
import mx.eldanix.artguide.core.Reading;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Response;

/**
 * Reading metrics: how long each artwork stays on screen. The times are kept in the Reading table
 * until SendReading posts them.
 */
public class Metrics {

    /**
     * The artwork shown, -1 for none. Callers set it right after setReadingTime.
     */
    public static int CURRENT_ARTWORK = -1;

    /**
     * When the artwork shown started being timed, 0 when nothing is timed.
     */
    private static long startTime = 0;

    /**
     * Stores the time spent on CURRENT_ARTWORK until now, with the date and the connection type,
     * and starts timing artWorkId (-1: none).
     */
    public static void setReadingTime(Context context, int artWorkId) {
        long now = System.currentTimeMillis();

        if (CURRENT_ARTWORK != -1 && startTime != 0) {
            Reading reading = new Reading(CURRENT_ARTWORK, now - startTime, ArtWorkActivity.getCurrentTimeStamp(), getConnectionType(context));
            DataSource dataSource = new DataSource(context);
            dataSource.insertReadingRecord(reading);
            dataSource.closeDataSource();
        }

        startTime = artWorkId != -1 ? now : 0;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE...), -1 when
     * there is none.
     */
    private static int getConnectionType(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getType() : -1;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Posts every stored reading and deletes them once the server took them.
     */
    public static class SendReading extends AsyncTask<Void, Void, Void> {

        private Context context;

        public SendReading(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DataSource dataSource = new DataSource(context);
            List<Reading> readings = dataSource.getAllReadings();

            if (readings.size() > 0) {
                String idDevice = ArtWorkActivity.genUniqueDeviceId(context);
                for (Reading reading : readings) {
                    reading.setTimeFormatted();
                    reading.setId_device(idDevice);
                }

                try {
                    BaseActivity.setConnection();
                    Response<String> response = BaseActivity.apiService.sendReadings(readings, Singleton.getSelectedLang(context)).execute();
                    if (response.isSuccess()) {
                        dataSource.deleteAllReadings();
                    }
                } catch (IOException e) {
                    Log.e("Metrics", "Readings not sent: " + e.toString());
                }
            }

            dataSource.closeDataSource();
            return null;
        }
    }
}
