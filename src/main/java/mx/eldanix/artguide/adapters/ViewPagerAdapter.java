/*
 * Builds ViewPager pages for featured museums, each with a banner image, a name, a distance and an
 * outlined button that opens MuseumInfoActivity. Pages come from the static museums list, which
 * must be set before the pager asks for a count and is shared by every instance. instantiateItem
 * inflates a page, adds it to the container and returns the view itself as the page key;
 * isViewFromObject matches that key by identity and destroyItem removes it.
 */
package mx.eldanix.artguide.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import mx.eldanix.artguide.MuseumInfoActivity;
import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.Museum;

public class ViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

	private Context mContext;
	/**
	 * Shared static data source; getCount, getPageTitle and instantiateItem all read it by
	 * position.
	 */
	public static List<Museum> museums;

	public ViewPagerAdapter(Context context){
		mContext=context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final Museum museum = museums.get(position);

		// The page is inflated without attaching, since it is added to the container explicitly
		// below.
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.fragment_top_museum, container, false);
		ImageView banner = (ImageView) viewGroup.findViewById(R.id.image);
		TextView text = (TextView) viewGroup.findViewById(R.id.name);
		TextView textDistance = (TextView) viewGroup.findViewById(R.id.distance);
		Button see = (Button) viewGroup.findViewById(R.id.see);

		// A shape with no fill and a 3 px white stroke, which gives the button an outlined look.
		GradientDrawable d = new GradientDrawable();
		d.setStroke(3, Color.WHITE);
		see.setBackground(d);

		see.setOnClickListener(new View.OnClickListener() {

		 @Override
		 public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), MuseumInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("museumId", museum.getMuseumId());
        intent.putExtra("distance", museum.getFormattedDistance());
      mContext.startActivity(intent);
		 }
    });

		if (museum != null) {

            Log.i("YYY","NAME MUSEUM :"+museum.getName());

            // A null name leaves the layout's own text in place.
            if(museum.getName() != null) {
                text.setText(museum.getName());
            }

            textDistance.setText(museum.getFormattedDistance());
			
            Log.d("BannerMuseum","Banner: "+museum.getBanner());
            Log.d("BannerMuseum","Image: "+museum.getImage());
			
            // Same rule as the museum list: a null banner falls back to the museum's image.
            if(museum.getBanner() == null) {
                Glide.with(mContext).load(museum.getImage()).asBitmap().into(banner);
            }else{
                Glide.with(mContext).load(museum.getBanner()).asBitmap().into(banner);
            }
		}

		container.addView(viewGroup);
			return viewGroup;
		}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return  museums.size();
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return museums.get(position).getName();
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
