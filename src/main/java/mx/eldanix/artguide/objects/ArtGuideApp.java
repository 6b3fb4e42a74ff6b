/*
 * Application subclass that installs MultiDex once the base context is attached, before other
 * startup work.
 */
package mx.eldanix.artguide.objects;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class ArtGuideApp extends MultiDexApplication{


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }
}
