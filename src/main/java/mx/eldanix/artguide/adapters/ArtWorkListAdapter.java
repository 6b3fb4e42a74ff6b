/*
 * Supplies list rows that each show either one artwork or two side by side. The constructor groups
 * the flat artwork list into rows and sets a row height that is shared through a static field.
 * getView inflates a one-item or two-item layout for each row and sizes it to that height. It then
 * loads the icons with Glide and wires each button to open ArtWorkActivity for its artwork.
 * Opening an artwork first records its reading time and marks it as current in Metrics.
 */
package mx.eldanix.artguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.ArtWorkActivity;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.objects.LandscapeImageView;
import mx.eldanix.artguide.objects.Metrics;

public class ArtWorkListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows of one or two artworks, as built by getListArray.
     */
    private List<List<ArtWork>> artworks;
    /**
     * Row height, shared by all rows of the list.
     */
    public static int height = -1;
    private final int LAYOUT_ONE = R.layout.adapter_one_accessory;
    private final int LAYOUT_TWO = R.layout.adapter_two_accessories;

    /**
     * height is static, so every new adapter overwrites the value all rows use. Fewer than 4 rows
     * split the screen evenly: 1920 px over 3 rows gives 640. Otherwise each row gets a quarter,
     * 480, as they do when the list is empty.
     */
    public ArtWorkListAdapter(Context context, List<ArtWork> artworks) {
        this.context = context;
        this.artworks = getListArray(artworks);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // calculate height
        if (!this.artworks.isEmpty() && this.artworks.size() < 4)
            this.height = metrics.heightPixels / this.artworks.size();
        else this.height = metrics.heightPixels / 4;
    }

    // Groups the artworks into rows: one per row for fewer than 4, otherwise pairs.
    private List<List<ArtWork>> getListArray(List<ArtWork> data) {
        List<List<ArtWork>> result = new ArrayList<>();
        if (data.size() < 4) {
            for (int i = 0; i < data.size(); i++) {
                List<ArtWork> temp = new ArrayList<>();
                temp.add(data.get(i));
                result.add(temp);
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                List<ArtWork> temp = new ArrayList<>();
                // True only at the last index when the count is odd, so 5 artworks give the rows
                // [1,2], [3,4] and [5].
                if (i + 2 > data.size()) {
                    temp.add(data.get(i));
                } else {
                    temp.add(data.get(i));
                    // The ++i moves the loop past the paired item, so each artwork lands in
                    // exactly one row.
                    temp.add(data.get(++i));
                }
                result.add(temp);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        // Counts rows, not artworks: 6 artworks report 3.
        return artworks.size();
    }

    @Override
    public Object getItem(int i) {
        return artworks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused: each call inflates a new view and creates a new holder.
        ViewHolder holder = new ViewHolder();
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        View vi;
        if (artworks.get(position).size() == 1) {
            vi = mInflater.inflate(R.layout.adapter_one_accessory, parent, false);
        } else {
            vi = mInflater.inflate(R.layout.adapter_two_accessories, parent, false);
        }
        // Single rows get their image in code through addImage; pair rows use the two image views
        // already in their layout.
        if (artworks.get(position).size() == 1) {
            FrameLayout container = (FrameLayout) vi.findViewById(R.id.container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = height;
            container.setLayoutParams(params);
            // Passes the row count, so the plain ImageView is chosen only when the whole list is a
            // single row.
            addImage(container, position, artworks.size());
            TextView textView = (TextView) vi.findViewById(R.id.text);
            textView.setText(artworks.get(position).get(0).getName());
            holder.button = (Button) vi.findViewById(R.id.button);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound, and the artwork is looked up
                    // again at click time.
                    startIntent(artworks.get(position).get(0).getArtWorkId());
                }
            });
        } else {
            LinearLayout container = (LinearLayout) vi.findViewById(R.id.container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = height;
            container.setLayoutParams(params);
            // Asks for a new layout pass so the changed height takes effect.
            container.requestLayout();

            LandscapeImageView imageViewLeft = vi.findViewById(R.id.pictureLeft);
            Glide.with(context).load(artworks.get(position).get(0).getIcon()).asBitmap().into(imageViewLeft);

            TextView textViewLeft = (TextView) vi.findViewById(R.id.textLeft);
            textViewLeft.setText(artworks.get(position).get(0).getName());
            holder.buttonLeft = (Button) vi.findViewById(R.id.bottonLeft);
            holder.buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startIntent(artworks.get(position).get(0).getArtWorkId());
                }
            });

            LandscapeImageView imageViewRight = vi.findViewById(R.id.pictureRight);
            // getListArray puts only one or two artworks in a row, and this branch handles rows
            // that are not single, so index 1 always exists here.
            Glide.with(context).load(artworks.get(position).get(1).getIcon()).asBitmap().into(imageViewRight);

            TextView textViewRight = (TextView) vi.findViewById(R.id.textRight);
            textViewRight.setText(artworks.get(position).get(1).getName());
            holder.buttonRight = (Button) vi.findViewById(R.id.bottonRight);
            holder.buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startIntent(artworks.get(position).get(1).getArtWorkId());
                }
            });
        }
        // The holder is stored as the view's tag; getView never reads it back.
        vi.setTag(holder);
        return vi;
    }

    /**
     * Records the reading time for the chosen artwork before marking it current in Metrics. It
     * then opens ArtWorkActivity with the artwork id and backButton set to true, using the
     * left-slide transitions.
     */
    private void startIntent(int artWorkId) {
        Metrics.setReadingTime(context, artWorkId);
        Metrics.CURRENT_ARTWORK = artWorkId;
        Intent intent = new Intent();
        intent.setClass(context, ArtWorkActivity.class);
        intent.putExtra("artWorkId", artWorkId);
        intent.putExtra("backButton", true);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.transition_to_left_in, R.anim.transition_to_left_out);
    }

    private void addImage(FrameLayout layout, int position, int size) {
        // size is the row count. When there is only one row, the container is filled with a plain
        // ImageView; otherwise a LandscapeImageView is used. Both match the parent and crop to
        // fill it.
        if (size == 1) {
            ImageView image = new ImageView(context);
            image.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(image);
            Glide.with(context).load(artworks.get(position).get(0).getIcon()).asBitmap().into(image);
        } else {
            LandscapeImageView image = new LandscapeImageView(context);
            image.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(image);
            Glide.with(context).load(artworks.get(position).get(0).getIcon()).asBitmap().into(image);
        }
    }

    /**
     * Holds one row's button references and is attached to the row view as its tag.
     */
    class ViewHolder {
        Button button;
        Button buttonLeft;
        Button buttonRight;
    }
}
