/*
 * A page fragment that shows one of two views, chosen by the name passed to newInstance.
 * "imageInfo" renders the value text as HTML in a WebView, and "relatedWorks" lists the Related
 * items through ItemsRelatedAdapter. The text and list are kept in instance fields, not in the
 * argument Bundle.
 */
package mx.eldanix.artguide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mx.eldanix.artguide.R;
import mx.eldanix.artguide.adapters.ItemsRelatedAdapter;
import mx.eldanix.artguide.core.Related;

public class ArtWorkFragment extends Fragment {

    public static final String ARG_SECTION_TITLE = "section_number";
    private ArrayList<Related> RelatedList;
    private String nombre;
    private String valor;

    /**
     * The name goes into the arguments, but onCreateView reads the fields of this instance, which
     * is retained, like the pager's pages, across configuration changes.
     */
    public static ArtWorkFragment newInstance(String name, String value, ArrayList<Related> relatedList) {
        ArtWorkFragment fragment = new ArtWorkFragment();
        Bundle args = new Bundle();

        args.putString(ARG_SECTION_TITLE, name);
        fragment.nombre = name;
        fragment.valor = value;
        fragment.RelatedList = relatedList;
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        // A fragment built without newInstance has a null name and falls back to the text view.
        if (nombre == null)
            nombre = "imageInfo";

        // Any other name leaves rootView null, so the fragment shows no view.
        switch (nombre) {
            case "imageInfo":
                rootView = inflater.inflate(R.layout.fragment_art_auth, container, false);
                WebView webView = (WebView) rootView.findViewById(R.id.content);

                // valor is inserted as-is, so any markup it contains is rendered rather than shown
                // as text.
                String html = "<!DOCTYPE html> <html> <style> * {padding: 0; margin: 0;} body {background-color:#FFFFFF;} " +
                        "p {color:#000000; text-align: justify; font-size: 18px;} </style>" +
                        "<body> <p>" + valor + "</p> </body></html>";

                // HTML would collapse line breaks into spaces, so newlines and U+2028 separators
                // become <br>; "a\nb" turns into "a<br>b".
                html = html.replaceAll( "(\n|\\u2028)", "<br>" );

                webView.loadDataWithBaseURL( "", html, "text/html", "UTF-8", "" );
                break;
            case "relatedWorks":
                rootView = inflater.inflate(R.layout.fragment_relatedartworks,
                        container, false);
                ListView list = (ListView) rootView.findViewById( R.id.relatedList );

                // The adapter receives the same list object held in RelatedList.
                ItemsRelatedAdapter adapter = new ItemsRelatedAdapter(getActivity(),RelatedList);
                list.setAdapter(adapter);
                break;
        }
        return rootView;
    }
}
