/*
 * Represents a point of interest that moves between three forms: JSON fields, database
 * ContentValues, and MatrixCursor rows, and is rebuilt from a Cursor. Coordinates arrive as lat
 * and lng text in degree-minute-second form, and getGeoPoint parses them into geoPoint the first
 * time it is asked. toContentValues and both cursor builders write the latitude and longitude only
 * when a point exists, so those columns can be missing. fromCursor reads the id, name and theme
 * type by name, and reads the other fields only if the cursor has their columns.
 */
package it.onit.antichevieromane.core.data;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.ElementContentProvider;

public class POI extends Elemento {

	/**
	 * Raw coordinate text such as 41°53'24"; getGeoPoint joins the two with a space and parses
	 * them.
	 */
	public String lat;
	public String lng;
	
	@SerializedName("streetID")
	public String streetId;
	public String streetName;
	
	@SerializedName("temaType")
    public String tipologiaTematismo;
	/**
	 * Cached point; once it is set, getGeoPoint no longer reads lat and lng.
	 */
	public LatLng geoPoint;

    public POI(){

    }
    
    public POI(String id, String nome, String tipologiaTematismo) {
        this.id = id;
        this.name = nome;
        this.tipologiaTematismo = tipologiaTematismo;
    }

	@Override
	public String getTipo() {
		return DBContract.POI.IDENTIFIER;
	}
	
	public void setGeoPoint(double lat,double lng) {
		geoPoint = new LatLng(lat, lng);
	}
	
	// Parses coordinates written as degrees, minutes and seconds
	public void setGeoPoint(String coords) {
		
		// Longer alternatives come first, so a doubled typographic quote, or a quote followed by a
		// space, is consumed as one separator and leaves no empty token; e.g. 41°53'24" 12°29'32"
		// splits into 41, 53, 24, 12, 29, 32, because split drops the trailing empty string.
		String []  splitted =  coords.split("°|’’ |\" |’’|\"|’|'|\uFFFD");
		// Tokens 0-2 are the latitude's degrees, minutes and seconds, and 3-5 the longitude's;
		// degrees and minutes must be integers, fewer than six tokens throws
		// ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
		int n1 = Integer.parseInt(splitted[0]);
		int n2 = Integer.parseInt(splitted[1]);
		double n3 = Double.parseDouble(splitted[2]);
		
		int e1 = Integer.parseInt(splitted[3]);
		int e2 = Integer.parseInt(splitted[4]);
		double e3 = Double.parseDouble(splitted[5]);
		
		// Decimal degrees are degrees + (minutes + seconds/60)/60; e.g. 41°53'24" gives 41 + (53 +
		// 0.4)/60 = 41.89.
		double lat = n1 +(n2 + (n3/60  ))/60;
		double lng = e1 +(e2 + (e3/60 ))/60;
		
		
		geoPoint = new LatLng(lat, lng);
	}
	
	public String getTipologiaTematismo() {
		return tipologiaTematismo;
	}
	
	public LatLng getGeoPoint() {
		if (geoPoint == null && lat != null && lng != null) {
			// The point is built lazily from the string fields the first time it is needed; without
			// them there is no point.
			setGeoPoint(lat+" "+lng);
		}
		return geoPoint;
	}

	public String getStreetId() {
		return streetId;
	}

	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}

	@Override
	public void buildCursorRow(MatrixCursor.RowBuilder builder) {
		// From API 19, RowBuilder.add can take a column name, so values land in their named
		// columns whatever the cursor's column order; on older versions they are appended by
		// position.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			buildCursorAPI19(builder);
		} else {
			buildCursorAPI1(builder);
		}
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues res = new ContentValues();
        res.put("_id", getId());
        // A null row version is stored as "0".
        if (getRowVersion() != null) {
            res.put("RAWVERSION", getRowVersion());
        } else {
            res.put("RAWVERSION", "0");
        }
        res.put("NAME", getName());
        res.put("TYPE", DBContract.POI.IDENTIFIER);
        res.put("DESCRIPTION", getDescription());
        res.put(DBContract.POI.TEMATYPE, getTipologiaTematismo());
        // This call may parse lat and lng and cache the result in geoPoint.
        if (getGeoPoint() != null) {
            res.put(DBContract.POI.LAT, getGeoPoint().latitude);
            res.put(DBContract.POI.LNG, getGeoPoint().longitude);
        }
        res.put(DBContract.POI.STREET, getStreetId());
        res.put("IMAGE", getImage());
		return res;
	}
	
	@Override
	public Elemento clone() {
		// geoPoint is copied by reference, so the clone shares the same LatLng instance.
		POI res = new POI(this.id, this.name, this.tipologiaTematismo);
		res.geoPoint = this.geoPoint;
		res.rowVersion = this.rowVersion;
		res.description = this.description;
		res.lat = this.lat;
		res.lng = this.lng;
		res.streetId = this.streetId;
		res.streetName = this.streetName;
		res.image = this.image;
		return res;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void buildCursorAPI19(MatrixCursor.RowBuilder builder) {
		builder.add("_id", getId());
		builder.add("RAWVERSION", getRowVersion());
		builder.add("NAME", getName());
		builder.add("TYPE", getTipo());
		builder.add("DESCRIPTION", getDescription());
		builder.add(DBContract.POI.TEMATYPE, getTipologiaTematismo());
		if (getGeoPoint() != null) {
			builder.add(DBContract.POI.LAT, getGeoPoint().latitude);
			builder.add(DBContract.POI.LNG, getGeoPoint().longitude);
		}
		builder.add(DBContract.POI.STREET, getStreetId());
		builder.add("IMAGE", getImage());
	}
	@TargetApi(Build.VERSION_CODES.BASE)
	public void buildCursorAPI1(MatrixCursor.RowBuilder builder) {
		// Positional order is id, row version, name, type, description, theme type, latitude,
		// longitude, street id, image.
		builder.add(getId());
		builder.add(getRowVersion());
		builder.add(getName());
		builder.add(getTipo());
		builder.add(getDescription());
		builder.add(getTipologiaTematismo());
		if (getGeoPoint() != null) {
			builder.add(getGeoPoint().latitude);
			builder.add(getGeoPoint().longitude);
		}
		builder.add(getStreetId());
		builder.add(getImage());
	}
	/**
	 * _id, NAME and the theme type column are looked up directly; every other field stays null
	 * unless its column appears in the cursor's column list.
	 */
	public static POI fromCursor(Cursor c) {
		POI e = new POI(c.getString(c.getColumnIndex("_id")),
                    c.getString(c.getColumnIndex("NAME")),
                    c.getString(c.getColumnIndex(DBContract.POI.TEMATYPE))
            );
		String[] column = c.getColumnNames();
		for(int i=0;i<column.length;i++) {
			if (column[i].equals("DESCRIPTION")) {
				e.setDescription(c.getString(i));
			} else if (column[i].equals("RAWVERSION")) {
				e.setRowVersion(c.getString(i));
			} else if (column[i].equals(DBContract.POI.LAT)) {
				// The point is set only when both coordinate columns are present and the row has a
				// latitude; a lone latitude column is ignored.
				if (c.getColumnIndex(DBContract.POI.LNG) != -1 && !c.isNull(i)) {
					e.setGeoPoint(c.getDouble(i), c.getDouble(c.getColumnIndex(DBContract.POI.LNG)));
				}
			} else if (column[i].equals(DBContract.POI.STREET)) {
				e.setStreetId(c.getString(i));
			} else if (column[i].equals("IMAGE")) {
				e.setImage(c.getString(i));
			} else if (column[i].equals(ElementContentProvider.POI_STREET_NAME)) {
				e.setStreetName(c.getString(i));
			}
		}
		return e;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
}
