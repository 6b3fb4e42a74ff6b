/*
 * Shows a side menu with two lists: the top one holds home and language, the bottom one holds
 * favorites. Picking a language fetches the languages available for the museum in the intent,
 * shows them in a dialog, stores the choice under "userSelectedLanguage" and then calls goHome.
 * goHome resets the reading metrics and restarts at the museums list in a cleared task, finishing
 * this menu.
 */
package mx.eldanix.artguide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import mx.eldanix.artguide.adapters.ItemsMenuAdapter;
import mx.eldanix.artguide.core.ItemsMenu;
import mx.eldanix.artguide.core.Language;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class MenuActivity extends BaseActivity{

    /**
     * Starts with the current language in showSelectLangDialog and is replaced by the server's
     * list on a 200 reply. A dialog position indexes into it.
     */
    private List<Language> languages = new LinkedList<Language>();
    /**
     * Display names built in the same order as languages, so a list position maps to the same
     * entry in both.
     */
    private List<String> languagesAvailables= new LinkedList<String>();
    /**
     * Rebuilt on every successful languages reply and handed to the dialog.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        ListView listViewSuperior = (ListView)findViewById(R.id.listViewSuperior);
        ListView listviewInferior = (ListView)findViewById(R.id.listviewInferior);

        ArrayList<ItemsMenu> itemsSuperior = obtenerItemsSuperior();
        listViewSuperior.setAdapter(new ItemsMenuAdapter(this, itemsSuperior));

        listViewSuperior.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases follow list position, not the ItemsMenu ids (1 and 3), so they must match
                // the order in obtenerItemsSuperior.
                switch (position) {
                    case 0:
                        goHome();
                        break;
                    case 1:
                        showSelectLangDialog();
                        break;
                }
            }

        });

        // The bottom list has one entry, so position 0 opens favorites.
        ArrayList<ItemsMenu> itemsInferior = obtenerItemsInferior();
        listviewInferior.setAdapter(new ItemsMenuAdapter(this, itemsInferior));

        listviewInferior.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        startActivity(new Intent(MenuActivity.this, FavoritesActivity.class));
                        break;
                }
            }

        });
    }

    private ArrayList<ItemsMenu> obtenerItemsSuperior(){
        ArrayList<ItemsMenu> items = new ArrayList<>();

        items.add(new ItemsMenu(1,getString(R.string.home), getString(R.string.museum_page), R.drawable.ic_action_home));
        // The subtitle shows the current language's name in the device locale: "es" on an English
        // device shows "Spanish".
        items.add(new ItemsMenu(3,getString(R.string.menuLang), new Locale(Singleton.getSelectedLang(this)).getDisplayLanguage(Locale.getDefault()), R.drawable.lang));

        return items;
    }


    private ArrayList<ItemsMenu> obtenerItemsInferior(){
        ArrayList<ItemsMenu> items = new ArrayList<>();

        items.add(new ItemsMenu(2,getString(R.string.favorites), getString(R.string.bookmark), R.drawable.ic_action_bookmarkblue));

        return items;
    }


   /**
    * Lets a view's click run the same finish-with-slide exit as the system back button.
    */
   public void onBackClick(View view)
   {
       onBackPressed();
   }

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(0, R.anim.transition_to_right_out);
    }

    private void showSelectLangDialog()
    {
        // A placeholder entry that the server's list replaces on a 200 reply.
        languages.add(new Language(Singleton.getSelectedLang(MenuActivity.this)));
        setConnection();

        // The museum id comes from this activity's intent, 0 when absent.
        Call<List<Language>> callLanguages=apiService.getAvailableLanguages(Singleton.getSelectedLang(this), getIntent().getIntExtra("museumId", 0));
        callLanguages.enqueue(new retrofit.Callback<List<Language>>() {
            @Override
            public void onResponse(Response<List<Language>> response, Retrofit retrofit) {

                // Only a 200 reply shows the dialog; other codes and transport failures do nothing
                // visible.
                if(response.code() == 200) {
                    languages = response.body();

                    languagesAvailables.clear();
                    // Display names are built in the same order as languages, so the dialog's
                    // which index picks the right code.
                    for(Language lan : languages)
                        languagesAvailables.add(new Locale(lan.getLanguage()).getDisplayLanguage(Locale.getDefault()));

                    adapter= new ArrayAdapter<String>(
                            MenuActivity.this,
                            android.R.layout.simple_list_item_1,
                            android.R.id.text1, languagesAvailables);


                    AlertDialog.Builder dialog = new AlertDialog.Builder(MenuActivity.this);

                    dialog.setTitle(getResources().getString(R.string.select_language));
                    dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // which is the tapped row's position in the adapter, which lines up
                            // with the languages list.
                            String selectedLang=languages.get(which).getLanguage();
                            SharedPreferences settings = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
                            // commit writes synchronously, so the new language is saved before
                            // goHome restarts the task.
                            settings.edit().putString("userSelectedLanguage", selectedLang).commit();
                            goHome();
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(R.string.cancelText), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

    }

    private void goHome()
    {
        // Clears the reading time and current artwork (both set to -1) before leaving for the
        // museums list.
        Metrics.setReadingTime(this, -1);
        Metrics.CURRENT_ARTWORK = -1;

        Intent myIntent=new Intent(MenuActivity.this, MuseumsListActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, leaving the museums
        // list as the only one in the task.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
        overridePendingTransition(0, R.anim.transition_to_right_out);
        finish();
    }

}
