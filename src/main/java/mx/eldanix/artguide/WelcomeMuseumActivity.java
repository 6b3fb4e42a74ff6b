/*
 * Shows the welcome screen for the current museum: its image, its name and its description, all
 * read from the local database. The image is sized to a third of the screen height and loaded by
 * Glide with no disk cache. The description is wrapped in styled HTML and shown in a WebView.
 * Pressing back sends the user to the home screen while this activity stays in place, and each
 * resume rechecks the beacon requirements.
 */
package mx.eldanix.artguide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;

import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.db.DataSource;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.singleton.Singleton;

public class WelcomeMuseumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_museum);

        //components
        ImageView image = (ImageView) findViewById(R.id.image);
        TextView name = (TextView) findViewById(R.id.name);
        WebView webView = (WebView) findViewById(R.id.info);
        setProgressDialog(0, 1);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        // Fallback used if reading the intent throws.
        int museumId = 1;
        try {
            museumId = getIntent().getIntExtra("museumId", 1);
        }
        catch (Exception ex){
            Log.e("Exception", "Trying to get intExtra museumId from intent. " + ex.toString());
        }
        // The lookup below uses this shared id, replacing the value read from the intent.
        museumId = Singleton.getInstance().CURRENT_MUSEUM_ID;

        DataSource dataSource = new DataSource(this);
        Museum museum = dataSource.selectMuseum(museumId);
        // Closed straight after the single read; only the returned museum object is used from here
        // on.
        dataSource.closeDataSource();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // A third of the display height, so a 1920 px screen gives 640 px.
        image.getLayoutParams().height = metrics.heightPixels/3;

        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                android.graphics.PorterDuff.Mode.MULTIPLY);

        // DiskCacheStrategy.NONE keeps no copy on disk, so the image is fetched again each time
        // the screen is created.
        Glide.with(this).load(museum.getImage()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(image);

        name.setText(museum.getName());
        // The info text is inserted into the markup as is, so any HTML it holds is rendered. The
        // inline style gives black, justified 18px text on white with no padding or margin.
        webView.loadDataWithBaseURL("", "<!DOCTYPE html> <html> <style> * {padding: 0; margin: 0;} body {background: #FFFFFF; background-color:#FFFFFF; } p { color:#000000; text-align: justify; font-size: 18px; } </style> <body> <p>" + museum.getInfo() + "</p> </body> </html>", "text/html", "UTF-8", "");

        // Records this screen in the shared CURRENT_ACTIVITY field of the Singleton.
        Singleton.getInstance().CURRENT_ACTIVITY = 4;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the Estimote SDK to check the beacon requirements, such as Bluetooth and location
        // permission, and to show its default dialogs for any that are not met.
        SystemRequirementsChecker.checkWithDefaultDialogs(this);
    }

    /*
    * Sends the user to the home screen instead of closing the activity.
    */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // This activity is not finished here; it stays in its task underneath the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
