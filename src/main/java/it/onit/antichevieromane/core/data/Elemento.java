package it.onit.antichevieromane.core.data;

import android.content.ContentValues;
import android.database.MatrixCursor;

/**
 * Base comune di POI e Street. Gson legge i campi dalle righe JSON con questi stessi nomi.
 */
public abstract class Elemento {

	/**
	 * Gson fills these public fields by name, so renaming one stops it from reading the matching
	 * JSON field.
	 */
	public String id;
	public String rowVersion;
	public String name;
	public String description;
	public String image;

	/**
	 * Tipo completo dell'elemento, ad esempio "ELEMENT,STREET".
	 */
	public abstract String getTipo();

	/**
	 * Each subclass maps its own fields, as well as these shared ones, to a database row.
	 */
	public abstract ContentValues toContentValues();

	public abstract void buildCursorRow(MatrixCursor.RowBuilder builder);

	public String getId() {
		return id;
	}

	public String getRowVersion() {
		return rowVersion;
	}

	public void setRowVersion(String rowVersion) {
		this.rowVersion = rowVersion;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
