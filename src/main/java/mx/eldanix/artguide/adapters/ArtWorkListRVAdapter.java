/*
 * Lays out a list of artworks as RecyclerView rows that hold one or two tiles each, loads each
 * tile's icon with Glide, and opens the artwork screen when a tile's button is tapped. The
 * constructor groups the flat list into rows with getListArray and sets the shared row height from
 * the screen size. getItemViewType then picks the one-tile or two-tile layout from each row's
 * size, and onBindViewHolder fills that layout. startIntent records reading metrics before it
 * launches ArtWorkActivity with the artwork's ids.
 */
package mx.eldanix.artguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.ArtWorkActivity;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.objects.LandscapeImageView;
import mx.eldanix.artguide.objects.Metrics;

public class ArtWorkListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * Rows of artworks, each holding one or two entries; the constructor builds it once, and every
	 * adapter callback reads it by position.
	 */
	private List<List<ArtWork>> artworks;
	private Context context;

	private final static int SINGLE_ITEM = 1;
	private final static int DOUBLE_ITEM = 2;
	/**
	 * Row height in pixels, shared by every instance because it is static; it is -1 until a
	 * constructor runs, after which onBindViewHolder applies it to each row's container.
	 */
	public static int height = -1;

    /**
     * Holds the views of a two-tile row: each side has a frame for the image, a caption and a
     * button that opens that artwork.
     */
    public class ViewHolderDouble extends RecyclerView.ViewHolder {
		public FrameLayout containerLeft, containerRight;
		public LinearLayout container;
		public Button buttonLeft, buttonRight;
		public LandscapeImageView pictureLeft, pictureRight;
		public TextView textLeft,textRight;
		public ImageButton picL, picR;

		public ViewHolderDouble(View view) {
			super(view);
      
			container = ((LinearLayout) view.findViewById(R.id.container));
			containerLeft = ((FrameLayout) view.findViewById(R.id.containerLeft));
			containerRight = ((FrameLayout) view.findViewById(R.id.containerRight));

            picL = ((ImageButton) view.findViewById(R.id.picImageL));
            picR = ((ImageButton) view.findViewById(R.id.picImageR));

            textLeft = (TextView) view.findViewById(R.id.textLeft);
            buttonLeft = (Button) view.findViewById(R.id.bottonLeft);
			pictureLeft = ((LandscapeImageView) view.findViewById(R.id.pictureLeft));

			textRight = (TextView) view.findViewById(R.id.textRight);
            buttonRight = (Button) view.findViewById(R.id.bottonRight);
			pictureRight = ((LandscapeImageView) view.findViewById(R.id.pictureRight));

        }
	}

	/**
	 * Holds the views of a one-tile row; the image view is added into container when the row is
	 * bound.
	 */
	public class ViewHolderSingle extends RecyclerView.ViewHolder {
		public FrameLayout container, parentContainer;
		public TextView text;
		public Button button;

		public ViewHolderSingle(View view) {
			super(view);
			container = (FrameLayout) view.findViewById(R.id.container);
			parentContainer = (FrameLayout) view.findViewById(R.id.parentContainer);
			text = (TextView) view.findViewById(R.id.text);
			button = (Button) view.findViewById(R.id.button);
		}
	}

	/**
	 * The context is cast to Activity here and in startIntent, so it must be an Activity.
	 */
	public ArtWorkListRVAdapter(Context context, List<ArtWork> artWorks) {
		this.context = context;
		this.artworks = getListArray(artWorks);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// With fewer than four artworks each one has its own row, and the rows share the screen
		// height: 3 rows on a 1920 px screen are 640 px each. Otherwise every row is a quarter of
		// the screen, 480 px, as with no artworks at all.
		if (!artworks.isEmpty() && artworks.size() < 4) {
			height = displaymetrics.heightPixels / artworks.size();
		} else {
			  height = displaymetrics.heightPixels / 4;
		}
  }

  /**
   * Groups artworks into rows: with fewer than four items each gets its own row, otherwise items
   * are paired in order and an odd count leaves a lone last item. For example, five artworks give
   * rows [0,1], [2,3], [4], and an empty list gives no rows.
   */
  private List<List<ArtWork>> getListArray(List<ArtWork> artWorks) {
	  List<List<ArtWork>> listArray = new ArrayList<List<ArtWork>>();
	  if (artWorks.size() < 4) {
		for (int i = 0; i < artWorks.size (); i ++ ) {
			List<ArtWork> items = new ArrayList<ArtWork>();
			items.add(artWorks.get(i));
			listArray.add(items);
		}
	  } else {
		for (int i = 0; i < artWorks.size (); i += 2) {
			List<ArtWork> items = new ArrayList<ArtWork>();
			// This is true only for the last index when the count is odd, e.g. i = 4 with size 5,
			// where i + 1 would be out of range.
			if ((i + 2) > artWorks.size()) {
				items.add(artWorks.get(i));
			} else {
				items.add(artWorks.get(i));
				items.add(artWorks.get(i + 1));
			}
			listArray.add(items);
		}
	  }
	  return listArray;
  }

	/**
	 * Marks the artwork as current in Metrics, then starts ArtWorkActivity with its ids and a
	 * back-button flag and plays a slide-left transition.
	 */
	private void startIntent(int minorId, int museumId, int artworkId) {
		Metrics.setReadingTime(context, artworkId);
		Metrics.CURRENT_ARTWORK = artworkId;
		Intent intent = new Intent();
		intent.setClass(context, ArtWorkActivity.class);
		intent.putExtra("minorId", minorId);
		intent.putExtra("museumId", museumId);
		intent.putExtra("artWorkId", artworkId);
		intent.putExtra("backButton", true);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
	}

	@Override
	public int getItemViewType(int position) {
		// A lone last item of an odd list also gets the single layout, so both layouts can appear
		// in one list.
		if (artworks.get(position).size() == 1) {
			  return SINGLE_ITEM;
		} else {
			  return DOUBLE_ITEM;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		if (viewType == SINGLE_ITEM) {
			View view = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.adapter_one_accessory, parentViewGroup, false);
			viewHolder = new ViewHolderSingle(view);
		} else {
			View view = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.adapter_two_accessories, parentViewGroup, false);
			viewHolder = new ViewHolderDouble(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (getItemViewType(position) == SINGLE_ITEM) {
			ViewHolderSingle viewHolderSingle = (ViewHolderSingle)holder;

			// Every row uses the height set in the constructor.
			viewHolderSingle.container.getLayoutParams().height = height;

			// The icon view is created in code and added to the frame, where it fills the frame
			// and center-crops the icon.
			ImageView imageView = new ImageView(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolderSingle.container.addView(imageView);
			Glide.with(context).load(artworks.get(position).get(0).getIcon()).asBitmap().into(imageView);

			// nameItalic works as a style flag: 1 sets an italic caption, 2 hides the caption but
			// keeps its space, and any other value shows it in normal style.
			if (artworks.get(position).get(0).getNameItalic() == 1) {
				viewHolderSingle.text.setTypeface(null, Typeface.ITALIC);
			} else {
				viewHolderSingle.text.setTypeface(null, Typeface.NORMAL);
			}
			if (artworks.get(position).get(0).getNameItalic() == 2) {
				viewHolderSingle.text.setVisibility(View.INVISIBLE);
			} else {
				viewHolderSingle.text.setVisibility(View.VISIBLE);
			}

			viewHolderSingle.text.setText(artworks.get(position).get(0).getName());

			// The listener keeps the position this row was bound with and looks the artwork up
			// again when tapped.
			viewHolderSingle.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startIntent(artworks.get(position).get(0).getMinorId(),
							artworks.get(position).get(0).getMuseumId(),
							artworks.get(position).get(0).getArtWorkId());
				}
			});
		} else {
			ViewHolderDouble viewHolderDouble = (ViewHolderDouble)holder;
			viewHolderDouble.container.getLayoutParams().height = height;
			// requestLayout makes the new height take effect on a holder that has already been
			// laid out.
			viewHolderDouble.container.requestLayout();

			ImageView imageViewLeft = new ImageView(context);
			ViewGroup.LayoutParams layoutParamsLeft = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageViewLeft.setLayoutParams(layoutParamsLeft);
			imageViewLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolderDouble.containerLeft.addView(imageViewLeft);
			// The image view was just added as the frame's last child, so the caption is moved in
			// front of it to stay visible.
			viewHolderDouble.containerLeft.bringChildToFront(viewHolderDouble.textLeft);

			Glide.with(context).load(artworks.get(position).get(0).getIcon()).asBitmap().into(imageViewLeft);

			if (artworks.get(position).get(0).getNameItalic() == 1) {
				viewHolderDouble.textLeft.setTypeface(null, Typeface.ITALIC);
			} else {
				viewHolderDouble.textLeft.setTypeface(null, Typeface.NORMAL);
			}
			if (artworks.get(position).get(0).getNameItalic() == 2) {
				viewHolderDouble.textLeft.setVisibility(View.INVISIBLE);
			} else {
				viewHolderDouble.textLeft.setVisibility(View.VISIBLE);
			}

			viewHolderDouble.textLeft.setText(artworks.get(position).get(0).getName());

			viewHolderDouble.buttonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startIntent(artworks.get(position).get(0).getMinorId(),
							artworks.get(position).get(0).getMuseumId(),
							artworks.get(position).get(0).getArtWorkId());
				}
			});

			ImageView imageView = new ImageView(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolderDouble.containerRight.addView(imageView);
			viewHolderDouble.containerRight.bringChildToFront(viewHolderDouble.textRight);

			// The right tile always reads the row's second entry; getItemViewType sends only
			// two-entry rows here.
			Glide.with(context).load(artworks.get(position).get(1).getIcon()).asBitmap().into(imageView);

			if (artworks.get(position).get(1).getNameItalic() == 1) {
				viewHolderDouble.textRight.setTypeface(null, Typeface.ITALIC);
			} else {
				viewHolderDouble.textRight.setTypeface(null, Typeface.NORMAL);
			}
			if (artworks.get(position).get(1).getNameItalic() == 2) {
				viewHolderDouble.textRight.setVisibility(View.INVISIBLE);
			} else {
				viewHolderDouble.textRight.setVisibility(View.VISIBLE);
			}

			viewHolderDouble.textRight.setText(artworks.get(position).get(1).getName());
			viewHolderDouble.buttonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startIntent(artworks.get(position).get(1).getMinorId(),
							artworks.get(position).get(1).getMuseumId(),
							artworks.get(position).get(1).getArtWorkId());
				}
			});
		}
  }

  @Override
  public int getItemCount() {
    // Counts rows, not artworks: eight artworks give four rows.
    return artworks.size();
  }

}
