/*
 * Shows related artworks in a list, one row per entry, with an icon decoded from Base64 text plus
 * a title, author and date. The list given to the constructor may be null, and getCount reports
 * that as zero rows.
 */
package mx.eldanix.artguide.adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.Related;

public class ItemsRelatedAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Related> items;

    public ItemsRelatedAdapter(Activity activity, ArrayList<Related> item){
        this.activity=activity;
        items= item;
    }

    @Override
    public int getCount() {
        if(items==null)
            return 0;
         return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by the related artwork's id.
        return items.get(position).getArtWorkId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;

        LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row with no parent.
        vi = inflater.inflate(R.layout.list_related_layout, null);

        ImageView icon = (ImageView)vi.findViewById(R.id.list_icon); // icon
        TextView title = (TextView)vi.findViewById(R.id.list_nombre); // title
        TextView autor = (TextView)vi.findViewById(R.id.list_author); // artist name
        TextView fecha = (TextView)vi.findViewById(R.id.list_date); // date
        Related related = items.get(position);

        // the icon arrives as a Base64-encoded image
        byte[] imageData = Base64.decode(related.getIcon().getBytes(), Base64.DEFAULT);
        icon.setImageBitmap(BitmapFactory.decodeByteArray( imageData, 0, imageData.length));

        title.setText(related.getName());
        autor.setText(related.getAuthor());
        fecha.setText(related.getDate());
        return vi;
    }
}
