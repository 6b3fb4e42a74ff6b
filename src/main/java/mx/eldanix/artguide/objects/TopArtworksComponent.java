/*
 * Horizontal scrolling strip built from a list of top artworks: init adds one horizontal
 * LinearLayout as the scroll view's child, and setImages fills it with one vertical tile per
 * artwork, its decoded Base64 icon above its name. Each call removes the previous tiles first, so
 * the strip shows only the last list given.
 */
package mx.eldanix.artguide.objects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mx.eldanix.artguide.core.TopArtWorks;

/**
 * Horizontal strip with the museum's top artworks, each one its image over its name.
 */
public class TopArtworksComponent extends HorizontalScrollView {

    private LinearLayout container;

    public TopArtworksComponent(Context context) {
        super(context);
        init(context);
    }

    public TopArtworksComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * HorizontalScrollView takes a single child, so every tile goes into this container; its width
     * wraps the tiles, letting it grow past the screen and scroll.
     */
    private void init(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the strip's content. The icons arrive as Base64 text; malformed text makes
     * Base64.decode throw IllegalArgumentException, and a null list or icon a NullPointerException.
     */
    public void setImages(List<TopArtWorks> artWorks) {
        container.removeAllViews();
        // Each artwork takes half of the screen width.
        int width = getResources().getDisplayMetrics().widthPixels / 2;

        // An empty list leaves the strip blank.
        for (TopArtWorks artWork : artWorks) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(8, 8, 8, 8);

            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            byte[] imageData = Base64.decode(artWork.getIcon(), Base64.DEFAULT);
            image.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
            // Height 0 with weight 1 gives the image whatever height the name's lines leave in the
            // tile.
            item.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            TextView name = new TextView(getContext());
            name.setText(artWork.getName());
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setMaxLines(2);
            item.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Example: on a 1080-pixel-wide screen each tile is 540 pixels wide, so two tiles show
            // at once and the rest scroll.
            container.addView(item, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
