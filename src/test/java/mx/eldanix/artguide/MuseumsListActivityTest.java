package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mx.eldanix.artguide.db.DataSource;

public class MuseumsListActivityTest extends AppTestBase {

    @Test
    public void syncListsTheServersMuseumsAndStartsBothServices() throws Exception {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsAccepted", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        MuseumsListActivity activity = Robolectric.buildActivity(MuseumsListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.museumsList);

        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, new DataSource(app).selectListMuseums().size());
    }
}
