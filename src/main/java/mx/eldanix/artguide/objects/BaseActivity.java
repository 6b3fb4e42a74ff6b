package mx.eldanix.artguide.objects;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import mx.eldanix.artguide.R;
import mx.eldanix.artguide.services.ApiService;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Parent of the app's screens. It holds the shared ApiService, the progress dialog and the
 * messages. The static dialog and message methods act on the screen in front (the BaseActivity
 * last created or resumed) and may be called from any thread: the work is posted to the main
 * looper.
 */
public class BaseActivity extends AppCompatActivity {

    public static ApiService apiService;

    /**
     * True while a screen of the app is in the foreground. The screens set it in onResume and
     * onPause.
     */
    public static boolean primerplano = false;

    /**
     * Application context saved by the first BaseActivity created, so setConnection can read the
     * api_url resource from services and other screens.
     */
    private static Context appContext;

    private static BaseActivity currentActivity;

    /**
     * The progress dialog showDialog last put on screen, so dismissDialog can close it even when
     * another screen has come to the front since.
     */
    private static ProgressDialog shownDialog;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog == loadingDialog) {
            shownDialog.dismiss();
            shownDialog = null;
        }
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Builds apiService for the API base URL kept in the api_url string resource.
     */
    public static void setConnection() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(appContext.getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Connecting also counts as online; this does not check that the server is reachable.
     */
    public boolean thereIsInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Prepares this screen's progress dialog, which showDialog and dismissDialog then use.
     * cancelable: 1 lets the back key close the dialog, 0 keeps it until dismissDialog.
     * message: 0 shows "loading" (data from the server), 1 shows "downloading content" (an
     * artwork's content).
     */
    public void setProgressDialog(int cancelable, int message) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(cancelable == 1);
        loadingDialog.setMessage(getString(message == 1 ? R.string.dialog_downloading : R.string.dialog_loading));
    }

    public static void showDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = currentActivity;
                if (activity == null || activity.isFinishing() || activity.loadingDialog == null) {
                    return;
                }
                // Only one progress dialog is up at a time.
                if (shownDialog != null && shownDialog != activity.loadingDialog && shownDialog.isShowing()) {
                    shownDialog.dismiss();
                }
                activity.loadingDialog.show();
                shownDialog = activity.loadingDialog;
            }
        });
    }

    public static void dismissDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (shownDialog != null && shownDialog.isShowing()) {
                    shownDialog.dismiss();
                }
                shownDialog = null;
            }
        });
    }

    /**
     * General error.
     */
    public static void showMessage() {
        showMessage(R.string.msg_error);
    }

    public static void showMessageNoInternet() {
        showMessage(R.string.msg_no_internet);
    }

    /**
     * The server had nothing to download.
     */
    public static void showMessageNoDownload() {
        showMessage(R.string.msg_no_download);
    }

    /**
     * The museum list could not be synced with the server.
     */
    public static void showMessageMuseumsSync() {
        showMessage(R.string.msg_museums_sync);
    }

    private static void showMessage(final int message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = currentActivity;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * A short vibration, given when a beacon opens content.
     */
    public static void vibrar(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
