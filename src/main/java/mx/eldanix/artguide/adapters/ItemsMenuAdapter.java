/*
 * Fills a menu list with one row per menu item, showing its name, its type and an image loaded
 * with Glide; rows are looked up by position in the list given to the constructor.
 */
package mx.eldanix.artguide.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import mx.eldanix.artguide.R;
import mx.eldanix.artguide.core.ItemsMenu;

public class ItemsMenuAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<ItemsMenu> items;

    public ItemsMenuAdapter(Activity activity, ArrayList<ItemsMenu> item){
        this.activity=activity;
        items= item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, not its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;

        LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call with no parent.
        vi = inflater.inflate(R.layout.list_menu_layout, null);

        ItemsMenu item = items.get(position);

        TextView textoTipo = (TextView)vi.findViewById(R.id.tipo);
        ImageView botonImagen= (ImageView)vi.findViewById(R.id.home);
        TextView textoNombre = (TextView)vi.findViewById(R.id.nombre);

        // The image path is parsed with Integer.valueOf, so it must be a numeric string or this
        // throws NumberFormatException; the bitmap is not cached on disk.
        Glide.with(activity).load(Integer.valueOf(item.getRutaImagen())).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(botonImagen);

        textoNombre.setText(item.getNombre());

        textoTipo.setText(item.getTipo());

        return vi;
    }
}
