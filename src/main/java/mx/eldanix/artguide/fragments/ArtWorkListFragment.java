/*
 * Shows the artworks for one minorId and museumId in a vertical RecyclerView, loading them from
 * DataSource each time the view is built. The ids live in static fields set by newInstance, so
 * every instance shares them and the latest newInstance call decides what any instance loads.
 */
package mx.eldanix.artguide.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.eldanix.artguide.R;
import mx.eldanix.artguide.adapters.ArtWorkListRVAdapter;
import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.db.DataSource;

public class ArtWorkListFragment extends Fragment{
    /**
     * Static, so it outlives any single fragment and is overwritten by each newInstance call.
     */
    private static int minorId;
    private static int museumId;

    public static ArtWorkListFragment newInstance(int minor, int museum){
        ArtWorkListFragment fragment = new ArtWorkListFragment();

        minorId = minor;
        museumId = museum;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artwork_list_rv, container, false);

        // The data source is opened and closed within this method, and the query runs on the
        // calling thread.
        DataSource db = new DataSource(getContext());
        List<ArtWork> artWorks = db.selectArtWorksList(minorId, museumId);

        for(ArtWork a: artWorks){

            Log.d("Checking Order", "NAME: " + a.getName() + "   ORDER: " + a.getOrder() );
        }
        db.closeDataSource();

        // With no artworks, the RecyclerView gets no layout manager or adapter and stays empty.
        if(artWorks.size() > 0){
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            ArtWorkListRVAdapter adapter = new ArtWorkListRVAdapter(getActivity(), artWorks);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }
}
