package mx.eldanix.artguide.objects;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mx.eldanix.artguide.BuildConfig;

/**
 * Reads the remote config keys that MyApplication sets and tells the listener when the app must
 * be updated: an update is required and the version code there is above the app's own.
 */
public class ForceUpdateChecker {

    private static final String KEY_UPDATE_REQUIRED = "force_update_required";
    private static final String KEY_CURRENT_VERSION_CODE = "force_update_current_version_code";
    private static final String KEY_STORE_URL = "force_update_store_url";

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private OnUpdateNeededListener onUpdateNeededListener;

    /**
     * The context is not needed to check: the app's version code comes from BuildConfig.
     */
    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker();
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)
                && remoteConfig.getLong(KEY_CURRENT_VERSION_CODE) > BuildConfig.VERSION_CODE
                && onUpdateNeededListener != null) {
            onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString(KEY_STORE_URL));
        }
    }
}
