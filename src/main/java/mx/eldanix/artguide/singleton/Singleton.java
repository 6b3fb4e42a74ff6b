package mx.eldanix.artguide.singleton;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

/**
 * State shared by the screens and the services.
 */
public class Singleton {

    private static Singleton instance;

    /**
     * The screen in front, as the screens set it: 1 museum list, 4 welcome and artwork screens,
     * -1 menu (or on the way to it).
     */
    public int CURRENT_ACTIVITY;

    /**
     * Museum found by the beacons, 0 while none.
     */
    public int CURRENT_MUSEUM_ID;

    /**
     * museumId to distance in metres, replaced by the location service on each fix. Null until
     * the first fix.
     */
    public Map<Integer, Integer> MUSEUMS_LOCATION;

    private Singleton() {
    }

    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    /**
     * The language the user chose in the menu (stored by MenuActivity), else the device's.
     */
    public static String getSelectedLang(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("userSelectedLanguage", Locale.getDefault().getLanguage());
    }
}
