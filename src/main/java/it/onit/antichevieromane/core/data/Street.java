/*
 * Represents a street element that carries only the shared fields: id, row version, name,
 * description and image. It converts to ContentValues, writes MatrixCursor rows by column name
 * from API 19 or by position before that, and rebuilds itself from a Cursor. _id and NAME are read
 * directly; description, row version and image are read only when the cursor has those columns.
 */
package it.onit.antichevieromane.core.data;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;

import it.onit.antichevieromane.core.DBContract;

public class Street extends Elemento {

	public Street(){
	}

    public Street(String id, String nome) {
        this.id = id;
        this.name = nome;
    }


	
	@Override
	public String getTipo() {
		return DBContract.Street.IDENTIFIER;
	}
	
	@Override
	public ContentValues toContentValues() {
        ContentValues res = new ContentValues();
        res.put("_id", getId());
        // As in POI, a null row version is stored as "0".
        if (getRowVersion() != null) {
            res.put("RAWVERSION", getRowVersion());
        } else {
            res.put("RAWVERSION", "0");
        }
        res.put("NAME", getName());
        res.put("TYPE", DBContract.Street.IDENTIFIER);
        res.put("DESCRIPTION", getDescription());
        res.put("IMAGE", getImage());
		return res;
	}

	@Override
	public Elemento clone() {
		// The clone receives id, name, description, row version and image.
		Street res = new Street(this.id, this.name);
		res.description = this.description;
		res.rowVersion = this.rowVersion;
		res.image = this.image;
		return res;
	}

	@Override
	public void buildCursorRow(MatrixCursor.RowBuilder builder) {
		// Named columns are used from API 19; older versions append values in order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			buildCursorAPI19(builder);
		} else {
			buildCursorAPI1(builder);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void buildCursorAPI19(MatrixCursor.RowBuilder builder) {
		builder.add("_id", getId());
		builder.add("RAWVERSION", getRowVersion());
		builder.add("NAME", getName());
		builder.add("TYPE", getTipo());
		builder.add("DESCRIPTION", getDescription());
		builder.add("IMAGE", getImage());
	}

	@TargetApi(Build.VERSION_CODES.BASE)
	public void buildCursorAPI1(MatrixCursor.RowBuilder builder) {
		// Values are appended in this order, which must match the cursor's columns: id, row
		// version, name, type, description, image.
		builder.add(getId());
		builder.add(getRowVersion());
		builder.add(getName());
		builder.add(getTipo());
		builder.add(getDescription());
		builder.add(getImage());
	}
	/**
	 * Columns that are missing leave their fields null.
	 */
	public static Street fromCursor(Cursor c) {
		Street e = new Street(c.getString(c.getColumnIndex("_id")),
				c.getString(c.getColumnIndex("NAME"))
		);
		String[] column = c.getColumnNames();
		for(int i=0;i<column.length;i++) {
			if (column[i].equals("DESCRIPTION")) {
				e.setDescription(c.getString(i));
			} else if (column[i].equals("RAWVERSION")) {
				e.setRowVersion(c.getString(i));
			} else if (column[i].equals("IMAGE")) {
				e.setImage(c.getString(i));
			}
		}
		return e;
	}
}
