/*
 * Shows the favorites layout and does nothing else; onDestroy only calls the superclass.
 */
package mx.eldanix.artguide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FavoritesActivity
        extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
