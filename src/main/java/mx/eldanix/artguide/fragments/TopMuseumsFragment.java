/*
 * Shows one museum card: the layout is inflated, then onViewCreated fills it with the name,
 * formatted distance and image of the Museum given to newInstance, and the button opens that
 * museum's info screen. The museum is kept only in a field, not in the arguments, so a fragment
 * the system recreates has none; it then shows the bare layout and its button does nothing.
 */
package mx.eldanix.artguide.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import mx.eldanix.artguide.MuseumInfoActivity;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.Museum;

public class TopMuseumsFragment extends Fragment implements View.OnClickListener {
    private Museum museum;

    public static TopMuseumsFragment newInstance(Museum museum) {
        TopMuseumsFragment f = new TopMuseumsFragment();
        f.setMuseum(museum);
        return f;
    }

    public void setMuseum(Museum museum){
        this.museum = museum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_museum, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("YYY", "hisahdoisahdoiasoihdoihdsa");
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        Button see = (Button) view.findViewById(R.id.see);
        // Outline-only background: a 3-pixel white stroke with no fill colour set.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(3, Color.WHITE); //Solid line in white
        see.setBackground(drawable);
        see.setOnClickListener(this);
        // The name is set only when non-null, otherwise the layout's own text stays; distance and
        // image are always set once a museum exists.
        if(museum != null){
            Log.i("YYY", "NAME MUSEUM :"+museum.getName());
            if(museum.getName() != null){
                name.setText(museum.getName());
            }
            distance.setText(museum.getFormattedDistance());
            Glide.with(getContext()).load(museum.getImage()).asBitmap().into(imageView);
        }
    }

    @Override
    public void onClick(View view) {
        // Opens MuseumInfoActivity with the museum id and the formatted distance as extras, plus a
        // slide-left transition; without a museum nothing happens.
        if(museum != null){
            Intent intent = new Intent(view.getContext(), MuseumInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("museumId", museum.getMuseumId());
            intent.putExtra("distance", museum.getFormattedDistance());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
        }
    }
}
