/*
 * Sets default Remote Config values, fetches the remote ones and activates them once the fetch
 * succeeds. It also installs a process-wide handler for uncaught exceptions. Unless the
 * exception's message mentions IllegalStateException, the handler sets the reloaded_from_crash
 * flag that MuseumsListActivity reads, then relaunches the app's launch activity before the
 * process exits.
 */
package mx.eldanix.artguide;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate(){
        super.onCreate();
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // These values apply until a fetched set is activated.
        Map<String,Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("force_update_required", true);
        defaultConfigMap.put("force_update_current_version_code", 116);
        defaultConfigMap.put("force_update_store_url", "https://play.google.com/store/apps/details?id=mx.eldanix.artguide");
        firebaseRemoteConfig.setDefaults(defaultConfigMap);
        // 60 is the cache expiration in seconds; within it the fetch reuses the values already
        // cached.
        firebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    Log.d("ForceUpdateChecker", "remote config is fetched.");
                    firebaseRemoteConfig.activateFetched();
                }
            }
        });

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                String message = e.getMessage();
                // A null message takes the relaunch branch. A message containing the text exits
                // quietly with status 0, with no flag and no relaunch.
                if (message == null || !message.contains("java.lang.IllegalStateException")) {
                    // commit writes synchronously, so the flag is saved before System.exit ends
                    // the process.
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("reloaded_from_crash", true).commit();
                    Log.d("AppCrash", "Something bad just happened ");
                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
                    // CLEAR_TASK starts the relaunched activity in a fresh task, with nothing of
                    // the crashed stack left behind it.
                    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mStartActivity);
                    System.exit(2);
                } else {
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
