package mx.eldanix.artguide;

import android.content.Intent;
import android.os.Bundle;

import mx.eldanix.artguide.fragments.ArtWorkListFragment;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.singleton.Singleton;

/**
 * Shows the artworks of one beacon minor when it maps to several of them. Started by
 * SearchServiceBeacons with the minorId and museumId extras.
 */
public class ArtWorkListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artwork_list);
        // The beacon service shows this dialog while it loads the next artwork.
        setProgressDialog(0, 1);

        int minorId = getIntent().getIntExtra("minorId", 0);
        int museumId = getIntent().getIntExtra("museumId", 0);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.listContainer, ArtWorkListFragment.newInstance(minorId, museumId))
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A content screen for the beacon service, like the welcome and artwork screens.
        Singleton.getInstance().CURRENT_ACTIVITY = 4;
        primerplano = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        primerplano = false;
    }

    /*
    * Sends the user to the home screen instead of closing the activity.
    */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
