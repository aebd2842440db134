/*
 * Turns cursor rows into list items, picking each row's layout from its "TYPE" column: street rows
 * show a name, POI rows also show theme text, theme icon and street name, and a cursor with a
 * NO_ELEMENTS_CURSOR_KEY column yields a non-clickable placeholder row. getView does all the work
 * itself: it moves the cursor to the position, builds a view through newView or reuses a recycled
 * one whose ItemViewHolder type matches, then fills the holder through setHolderValues.
 */
package it.onit.antichevieromane.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.onit.antichevieromane.R;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.ElementContentProvider;
import it.onit.antichevieromane.core.data.Utils;

public class ElementAdapter extends CursorAdapter {
    private Context mContext;

    public static final String NO_ELEMENTS_CURSOR_KEY = "NO_ELEMENTS_CURSOR_KEY";

    private LayoutInflater mInflater;

    public ElementAdapter(LayoutInflater inflater, Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.mContext = context;
        this.mInflater = inflater;
    }

    /**
     * getItem moves the shared cursor to the position and returns it, so the _ID read here belongs
     * to that row; use this rather than getItemId to get the database id.
     */
    public String getElementId(int position) {
        Cursor c = (Cursor) getItem(position);
        String id = c.getString(c.getColumnIndex(BaseColumns._ID));
        return id;
    }

    @Override
    public long getItemId(int position) {
        // Returns the list position, not the row's _ID.
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        final Cursor cursor = getCursor();
        // Fails when the position lies outside the cursor's row range, for example position 5 on a
        // 5-row cursor.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }
        if (convertView == null) {
            convertView = newView(null, cursor, parent);
        } else {
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            // A cursor without a TYPE column is treated as the placeholder, matching how newView
            // tags such rows.
            String newType = cursor.getColumnIndex("TYPE") != -1
                    ? cursor.getString(cursor
                    .getColumnIndex("TYPE"))
                    : NO_ELEMENTS_CURSOR_KEY;
            // A recycled view can only be reused for a row of the same type
            if (!newType.equals(holder.type))
                convertView = newView(null, cursor, parent);
            else
                setHolderValues(holder, cursor);

        }

        setHolderValues((ItemViewHolder) convertView.getTag(), cursor);
        return convertView;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = null;
        ItemViewHolder holder = null;
        // The placeholder is recognised by the presence of the column, not by its value.
        if (c.getColumnIndex(NO_ELEMENTS_CURSOR_KEY) != -1) {
            view = mInflater.inflate(R.layout.elemento_nullo_elementi, parent, false);
            holder = new ItemViewHolder(NO_ELEMENTS_CURSOR_KEY);
            view.setClickable(false);
            holder.name = (TextView) view.findViewById(R.id.elemento_elementi_nome);
        } else {
            holder = new ItemViewHolder(c.getString(c.getColumnIndex("TYPE")));
            if (DBContract.Street.IDENTIFIER.contains(holder.type)) {
                view = mInflater.inflate(R.layout.elemento_elementi, parent, false);
                holder.name = (TextView) view.findViewById(R.id.elemento_elementi_nome);
            } else if (DBContract.POI.IDENTIFIER.contains(holder.type)) {
                view = mInflater.inflate(R.layout.elemento_tema_elementi, parent, false);
                holder.name = (TextView) view.findViewById(R.id.elemento_elementi_nome);
                holder.theme = (TextView) view.findViewById(R.id.elemento_elementi_tema_text);
                holder.icon = (ImageView) view.findViewById(R.id.elemento_elementi_tema_icon);
                holder.street = (TextView) view.findViewById(R.id.elemento_elementi_strada);
            } else {
                // For an unknown type the exception is only printed, so view stays null and no tag
                // is set.
                new IllegalArgumentException("not valid Type").printStackTrace();
            }
        }
        if (view != null)
            view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getView fills views through setHolderValues, so the inherited getView path that would
        // call this is not used here.
        throw new UnsupportedOperationException("bindView not implemented in ElementAdapter");
    }

    private void setHolderValues(final ItemViewHolder holder, Cursor cursor) {
        if (!holder.type.equals(NO_ELEMENTS_CURSOR_KEY)) {
            holder.name.setText(cursor.getString(cursor.getColumnIndex("NAME")));
            // Street holders leave theme, icon and street null, so these checks skip fields their
            // layout lacks.
            if (holder.theme != null)
                holder.theme.setText(Utils.getThemeLocaleName(
                        cursor.getString(cursor.getColumnIndex(DBContract.ThemedElement.TEMATYPE)), mContext));

            if (holder.icon != null) {
                holder.icon.setImageResource(Utils.getThemeIcon(
                        cursor.getString(cursor.getColumnIndex(DBContract.ThemedElement.TEMATYPE)), mContext));
            }
            if (holder.street != null)
                holder.street.setText(cursor.getString(cursor.getColumnIndex(ElementContentProvider.POI_STREET_NAME)));
        } else
            holder.name.setText(cursor.getString(cursor.getColumnIndex(NO_ELEMENTS_CURSOR_KEY)));

    }

    /**
     * Caches one row's subviews with the type they were inflated for; getView compares that type
     * before reusing a recycled view.
     */
    public class ItemViewHolder {
        public TextView name;
        public TextView theme;
        public ImageView icon;
        public TextView street;

        public String type;

        public ItemViewHolder(String type) {
            this.type = type;
        }
    }
}
