/*
 * Lists linked Elemento objects with one shared row layout, each row showing a name and an icon
 * chosen by type: a fixed routes icon for streets and a theme icon for POIs. setNewList swaps the
 * backing list and tells the view to redraw; getView reuses a recycled row only when its Holder
 * type matches the element's type.
 */
package it.onit.antichevieromane.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.onit.antichevieromane.R;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.data.Elemento;
import it.onit.antichevieromane.core.data.POI;
import it.onit.antichevieromane.core.data.Utils;

import java.util.List;

public class LinkAdapter extends BaseAdapter {

    private List<Elemento> mList;

    private final LayoutInflater mInflater;

    private final Context mContext;

    public LinkAdapter(List<Elemento> linkedList, LayoutInflater inflater, Context context) {
        // The list is kept as passed, without copying.
        this.mList = linkedList;
        this.mInflater = inflater;
        this.mContext = context;
    }

    public void setNewList(List<Elemento> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Elemento getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Elemento element = mList.get(position);
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.element_link_dettaglio, parent, false);
            holder = new Holder(convertView, element.getTipo());
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // Rebuilt on a type change even though the layout is the same, so the Holder's type
            // always matches the element it shows.
            if (!element.getTipo().equals(holder.type)) {
                convertView = mInflater.inflate(R.layout.element_link_dettaglio, parent, false);
                holder = new Holder(convertView, element.getTipo());
                convertView.setTag(holder);
            }
        }
        setHolderValues(holder, mList.get(position));
        return convertView;
    }

    private void setHolderValues(Holder holder, Elemento value) {
        // An element whose type matches the POI identifier must be a POI instance, or the cast
        // throws ClassCastException.
        if (DBContract.Street.IDENTIFIER.contains(value.getTipo())) {
            holder.icon.setImageResource(R.drawable.ic_routes);
        } else if (DBContract.POI.IDENTIFIER.contains(value.getTipo()))
            holder.icon.setImageResource(Utils.getThemeIcon(((POI) value).getTipologiaTematismo(), mContext));

        holder.text.setText(value.getName());
    }

    /**
     * Holds the row's icon and text views, found once at inflation, plus the type they were bound
     * for.
     */
    private class Holder {
        public String type;
        public ImageView icon;
        public TextView text;

        public Holder(View convertView, String type) {
            this.type = type;
            this.icon = (ImageView) convertView.findViewById(R.id.element_icon);
            this.text = (TextView) convertView.findViewById(R.id.element_name);
        }

    }
}
