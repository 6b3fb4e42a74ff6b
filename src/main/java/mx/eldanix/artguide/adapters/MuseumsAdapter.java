/*
 * Binds museums to RecyclerView cards that show a name and a picture, and opens MuseumInfoActivity
 * for the tapped card. onCreateViewHolder attaches the click listener once per holder, and the
 * listener finds the museum at tap time from the holder's current adapter position.
 * onBindViewHolder only refreshes the text and the image.
 */
package mx.eldanix.artguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import mx.eldanix.artguide.MuseumInfoActivity;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.Museum;

public class MuseumsAdapter extends RecyclerView.Adapter<MuseumsAdapter.ViewHolder> {

	private List<Museum> dataArray;

	public MuseumsAdapter(List<Museum> museums) {
		dataArray = museums;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int i) {
		View view = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.adapter_museums, parentViewGroup, false);
		final ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), MuseumInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The museum's id and formatted distance are passed as extras for the info screen.
				intent.putExtra("museumId", dataArray.get(viewHolder.getAdapterPosition()).getMuseumId());
                intent.putExtra("distance",dataArray.get(viewHolder.getAdapterPosition()).getFormattedDistance());
				// The view's context must be an Activity, since it is cast for the slide
				// transition right after the start.
				viewHolder.context.startActivity(intent);
				((Activity)viewHolder.context).overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
			}
		});
		viewHolder.itemView.setTag(viewHolder);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return dataArray.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		viewHolder.text.setText(dataArray.get(position).getName());
		// The banner is preferred; only a null banner falls back to the museum's image.
		if (dataArray.get(position).getBanner() == null) {
			Glide.with(viewHolder.context).load(dataArray.get(position).getImage()).into(viewHolder.image);
		} else {
			Glide.with(viewHolder.context).load(dataArray.get(position).getBanner()).into(viewHolder.image);
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView text;
		ImageView image;
		/**
		 * Context of the inflated card, kept for Glide loads and for starting activities.
		 */
		Context context;

		public ViewHolder(View view) {
			super(view);
			context = view.getContext();
			text = (TextView) view.findViewById(R.id.text);
			image = (ImageView) view.findViewById(R.id.image);
		}

	}
}
