/*
 * Picks how to build a conversion element from its conversion type, read from JSON or from a
 * cursor row. It hands the data to EnglishConversionElement when the type matches the conversion
 * identifier, and throws UnsupportedOperationException for any other type.
 */
package it.onit.antichevieromane.core.data.locale;

import android.database.Cursor;

import com.google.gson.Gson;

import it.onit.antichevieromane.core.DBContract;

public class Utils {

	public static EnglishConversionElement fromJson(String jsonString) {
		//Convertiamo in modo generico senza tenere conto del tipo di dato
		Gson gson = new Gson();
		// The first pass reads only conversionType and Gson skips the other fields; the full parse
		// happens in the chosen builder.
		String cType = gson.fromJson(jsonString, TypeSample.class).conversionType;

		EnglishConversionElement res = null;
		if (DBContract.EnglishElement.CONVERSION_IDENTIFIER.equals(cType))
			res = EnglishConversionElement.fromJson(jsonString);
		else
			throw new UnsupportedOperationException("Type not recognized");
		return res;
	}

	public static EnglishConversionElement fromCursor(Cursor c) {
		// The cursor must already be on a row and its projection must include CONVERSION_TYPE.
		String cType = c.getString(c.getColumnIndex("CONVERSION_TYPE"));
		EnglishConversionElement res = null;
		if (DBContract.EnglishElement.CONVERSION_IDENTIFIER.contains(cType))
			res = EnglishConversionElement.fromCursor(c);
		else
			throw new UnsupportedOperationException("Type not recognized");
		return res;
	}

	private static class TypeSample{
		public String conversionType;
	}

	
}
