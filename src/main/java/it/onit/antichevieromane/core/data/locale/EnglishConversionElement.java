/*
 * Carries one converted element and moves it between three forms: ContentValues for writing to the
 * database, a cursor row read back by column name, and a JSON string parsed with Gson. The column
 * names written by toContentValues are the same ones fromCursor looks for, so a row that is
 * written reads back into the same fields.
 */
package it.onit.antichevieromane.core.data.locale;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import it.onit.antichevieromane.core.DBContract;

public class EnglishConversionElement{

	public String id;
	public String rowVersion;
	public String conversionType;
	public String parentId;
	public String name;
	public String type;
	public String description;

	public ContentValues toContentValues(){
		ContentValues res = new ContentValues();
		res.put(BaseColumns._ID, id);
		// A missing row version is stored as "0", so the RAWVERSION column never gets a null from
		// here.
		if (rowVersion != null)
			res.put("RAWVERSION", rowVersion);
		else
			res.put("RAWVERSION", "0");
		res.put("CONVERSION_TYPE", conversionType);
		res.put("PARENT_ID", parentId);
		res.put("NAME", name);
		res.put("TYPE", type);
		res.put("DESCRIPTION", description);
		return res;
	}
	
	public static EnglishConversionElement fromCursor(Cursor c) {
		EnglishConversionElement e = new EnglishConversionElement();
		String[] column = c.getColumnNames();
		// Matching by name lets any projection work: columns left out of the query leave their
		// fields null, and unknown columns are skipped.
		for (int i = 0; i<column.length; i++){
			if (column[i].equals(BaseColumns._ID))
				e.id = c.getString(i);
			else if (column[i].equals("RAWVERSION")){
				e.rowVersion = c.getString(i);
			} else if (column[i].equals("CONVERSION_TYPE")){
				e.conversionType = c.getString(i);
			} else if (column[i].equals("PARENT_ID")){
				e.parentId = c.getString(i);
			} else if (column[i].equals("NAME")){
				e.name = c.getString(i);
			} else if (column[i].equals("TYPE")){
				e.type = c.getString(i);
			} else if (column[i].equals("DESCRIPTION")){
				e.description = c.getString(i);
			}
		}
		return e;
	}
	
	public static EnglishConversionElement fromJson(String jsonString) {
		Gson gson = new Gson();
		EnglishConversionElement res = gson.fromJson(jsonString, EnglishConversionElement.class);
		// The JSON type is rewritten from the specific POI or street identifier to the general
		// one, and any other type throws, so only these two kinds come back.
		if (DBContract.POI.SPECIFIC_IDENTIFIER.equals(res.type))
			res.type = DBContract.POI.IDENTIFIER;
		else if (DBContract.Street.SPECIFIC_IDENTIFIER.equals(res.type))
			res.type = DBContract.Street.IDENTIFIER;
		else
			throw new UnsupportedOperationException("Type not recognized");

		return res;
	}
	
	
}
