/*
 * Opens the app's SQLite database. On first creation it builds the elements and conversions tables
 * and fills them from two bundled raw resources, one JSON record per line, Italian rows into
 * elements and English rows into conversions. On any version change, up or down, it drops both
 * tables, resets both stored data-version preferences to "0" and runs creation again.
 */
package it.onit.antichevieromane.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import it.onit.antichevieromane.R;
import it.onit.antichevieromane.core.data.Elemento;
import it.onit.antichevieromane.core.data.Utils;
import it.onit.antichevieromane.core.data.locale.EnglishConversionElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbHelper extends SQLiteOpenHelper {

    public static final String PREF_CURRENT_DATA_VERSION
            = "it.onit.antichevieromane.services.DataDownloadService.PREF_CURRENT_DATA_VERSION";
    public static final String PREF_CURRENT_CONVERSIONS_DATA_VERSION
            = "it.onit.antichevieromane.services.ConversionsUpdateService.PREF_CURRENT_CONVERSIONS_DATA_VERSION";
    private Context mContext;

    /**
     * The context is kept for raw resources and default preferences; SQLiteOpenHelper calls
     * onCreate or onUpgrade only when the database is first opened.
     */
    public DbHelper(Context context) {
        super(context, DBContract.DATABASE_NAME, null, DBContract.DATABASE_VERSION);
        mContext = context;
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBContract.SQL_CREATE_ENTRIES);
        db.execSQL(DBContract.SQL_CREATE_CONVERSIONS_ENTRIES);
        // An IOException is only printed, so creation still completes with whatever rows were
        // inserted before it, and the missing rows are not loaded again until the version changes.
        try {
            loadElements(db);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard all data, reset the stored data versions and start over
        db.execSQL(DBContract.SQL_DELETE_ENTRIES);
        db.execSQL(DBContract.SQL_DELETE_CONVERSIONS_ENTRIES);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        SharedPreferences.Editor prefEdit = sharedPref.edit();
        // Both versions are stored as strings, so readers of these keys must use getString.
        prefEdit.putString(DbHelper.PREF_CURRENT_CONVERSIONS_DATA_VERSION, "0");
        prefEdit.putString(DbHelper.PREF_CURRENT_DATA_VERSION, "0");
        prefEdit.apply();

        onCreate(db);
    }
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Treating a downgrade like an upgrade replaces SQLiteOpenHelper's default, which throws,
        // with the same wipe and reload.
        onUpgrade(db, oldVersion, newVersion);
    }

    private void loadElements(SQLiteDatabase db) throws IOException {
        final Resources res = mContext.getResources();
        InputStream inputStream = res.openRawResource(R.raw.elementi_romani_it);

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));

        try {
            String line;
            // Each line is handed to addElement, which skips any line the parser turns into null.
            while ((line = reader.readLine()) != null) {
                addElement(line, db);
            }
        } finally {
            // Closing the reader also closes the raw resource stream beneath it.
            reader.close();
        }

        inputStream = res.openRawResource(R.raw.elementi_romani_en);

        reader = new BufferedReader(
                new InputStreamReader(inputStream));

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                addEnglishElement(line, db);
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Returns the new row id, or -1 when the line does not parse or the insert fails, for example
     * on a repeated _ID primary key; loadElements ignores the result.
     */
    private long addElement(String json, SQLiteDatabase db) {
        Elemento e = Utils.fromJson(json);
        if (e == null){
            return -1;
        }

        ContentValues initialValues = e.toContentValues();

        return db.insert(DBContract.Element.TABLE_NAME, null, initialValues);
    }

    private long addEnglishElement(String json, SQLiteDatabase db) {
        // Parses with the locale package's Utils, not the data package's Utils used in addElement.
        EnglishConversionElement e = it.onit.antichevieromane.core.data.locale.Utils.fromJson(json);
        if (e == null){
            return -1;
        }
        ContentValues initialValues = e.toContentValues();

        return db.insert(DBContract.ConvertedElement.TABLE_NAME, null, initialValues);
    }
}
