/*
 * Builds the right element subclass from a type tag and maps theme-type text to Android resources.
 * fromJson parses the JSON twice: first into TypeSample to read its type, then into POI or Street.
 * fromCursor makes the same choice from the TYPE column. The theme helpers turn text into resource
 * names and look them up at runtime with getIdentifier, falling back to defaults when no resource
 * matches.
 */
package it.onit.antichevieromane.core.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.onit.antichevieromane.ElementDetailActivity;
import it.onit.antichevieromane.R;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.fragments.ElementDetailFragment;

import java.util.Locale;

public class Utils {
	
	public class TypeSample {
		public String type;
	}
	
	public static Elemento fromJson(String jsonString) {
		Gson gson = new Gson();
		// This first pass reads only the type field and ignores the rest.
		String cType = gson.fromJson(jsonString, TypeSample.class).type;
		Elemento res;
		// JSON is matched on SPECIFIC_IDENTIFIER, while cursors and getTipo use IDENTIFIER. A
		// missing or unknown type throws UnsupportedOperationException.
		if (DBContract.POI.SPECIFIC_IDENTIFIER.equals(cType)) {
			res = gson.fromJson(jsonString, POI.class);
		} else if (DBContract.Street.SPECIFIC_IDENTIFIER.equals(cType)) {
			res = gson.fromJson(jsonString, Street.class);
		} else {
			throw new UnsupportedOperationException("Type not recognized");
		}
		return res;
		
	}

	public static Elemento fromCursor(Cursor c) {
		String cType = c.getString(c.getColumnIndex("TYPE"));
		
		Elemento res;
		// contains is a substring test against the identifier, and POI is tested before Street; a
		// null TYPE makes contains throw NullPointerException.
		if (DBContract.POI.IDENTIFIER.contains(cType)) {
			res = POI.fromCursor(c);
		} else if (DBContract.Street.IDENTIFIER.contains(cType)) {
			res = Street.fromCursor(c);
		} else {
			throw new UnsupportedOperationException("Type not recognized");
		}
		return res;
	}

	public static void openElementDetail(String id, Activity context) {
		Intent detailIntent = new Intent(context, ElementDetailActivity.class);
		detailIntent.putExtra(ElementDetailFragment.ARG_ITEM_ID, id);
		context.startActivity(detailIntent);
		// The transition animation must be set right after startActivity to apply to this launch.
		context.overridePendingTransition(R.anim.enter_right,R.anim.exit_left);
	}

	public static View getLinkView(Elemento elemento,LayoutInflater inflater, ViewGroup rootView) {
		// The view is inflated without attaching it, so the caller adds it; elements that are
		// neither POI nor Street keep the layout's own icon.
		View res = inflater.inflate(R.layout.element_link_dettaglio, rootView, false);
		if (DBContract.POI.IDENTIFIER.contains(elemento.getTipo()))  {
			ImageView imageview = (ImageView) res.findViewById(R.id.element_icon);
			imageview.setImageResource(
					getThemeIcon(((POI)elemento).getTipologiaTematismo(),res.getContext())
					);
		} else if(DBContract.Street.IDENTIFIER.contains(elemento.getTipo()))  {
			ImageView imageview = (ImageView) res.findViewById(R.id.element_icon);
			imageview.setImageResource(R.drawable.ic_routes);
		}
		((TextView)res.findViewById(R.id.element_name)).setText(elemento.getName());
		return res;
	}
	
	public static String getThemeLocaleName(String text,Context context) {
		String newString;
		if (text != null) {
			// Spaces, slashes and hyphens become underscores, and the text is lowercased and
			// prefixed; e.g. "Arco-Porta" looks up theme_type_arco_porta, and the raw text is
			// returned if no such string exists.
			newString = text.replace(' ', '_').replace('/', '_').replace('-', '_'); 
			newString = "theme_type_"+newString.toLowerCase(Locale.getDefault());
			int res = context.getResources().getIdentifier(newString, "string", context.getPackageName());
			if (res!=0) {
				newString = context.getResources().getString(res);
			} else {
				newString = text;
			}
		} else {
			newString = null;
		}
		return newString;
	}
	
	public static int getThemeIcon(String text, Context context) {
		int res;
		if (text == null) {
			// Null text, or a name with no matching drawable, falls back to ic_poi.
			res = R.drawable.ic_poi;
		} else {
			String resName = text.replace(' ', '_').replace('/', '_').replace('-', '_').toLowerCase(Locale.getDefault());
			res = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
			if (res==0) {
				res = R.drawable.ic_poi;
			}
		}
		return res;
	}
	
	public static int getThemeMarker(String text, Context context) {
		// Unlike getThemeIcon, null text throws NullPointerException here; e.g. "Arco Porta" looks
		// up marker_arco_porta, and falls back to marker_centro_di_strada if it is absent.
		String resName = "marker_"+text.replace(' ', '_').replace('/', '_').replace('-', '_').toLowerCase(Locale.getDefault());
		int res = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		if (res==0) {
			res = R.drawable.marker_centro_di_strada;
		}
		return res;
	}

}
