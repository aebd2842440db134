/*
 * Checks the app's content provider through the platform ContentResolver against the bundled data:
 * queries by type, by id and in the converted English tables, the street name joined to places on
 * request, insert replacing an existing id, update and delete with and without selections, and
 * refusal of unknown URIs. column() is the shared reader: it runs one query and collects one named
 * column from every row. The asserted counts rest on the bundled data, 9 elements and 9
 * conversions, which the later steps in each test reduce or replace.
 */
package it.onit.antichevieromane.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElementContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Projection with no street columns, so the provider does not join.
     */
    private static final String[] NAMES = {"_id", "NAME", "TYPE"};
    /**
     * Adds the street id and the "ELEMENT,STREET:NAME" column, which the provider fills with the
     * joined street's name.
     */
    private static final String[] WITH_STREET = {"_id", "NAME", "TYPE", DBContract.POI.STREET, "ELEMENT,STREET:NAME"};

    private List<String> column(Uri uri, String[] projection, String selection, String[] args, String name) {
        List<String> values = new ArrayList<>();
        // Try-with-resources closes the cursor; no rows gives an empty list.
        try (Cursor c = resolver.query(uri, projection, selection, args, null)) {
            int index = c.getColumnIndex(name);
            // moveToPosition(-1) puts the cursor before the first row, so moveToNext visits every
            // row, the first included.
            for (c.moveToPosition(-1); c.moveToNext(); ) {
                values.add(c.getString(index));
            }
        }
        return values;
    }

    @Test
    public void queriesByTypeAndIdInBothLanguages() {
        // The type is matched as a part of the stored type.
        assertEquals(9, column(DBContract.CONTENT_URI, NAMES, null, null, "_id").size());
        assertEquals(6, column(DBContract.getContentTypeUri("POI"), NAMES, null, null, "_id").size());
        assertEquals(List.of("Via Emilia", "Via Flaminia", "Via Popilia"),
                column(DBContract.getContentTypeUri("ELEMENT,STREET"), NAMES, null, null, "NAME"));
        // The same id under the converted URI answers from the English rows.
        assertEquals(List.of("Faventia"), column(DBContract.getContentIdUri("faventia"), NAMES, null, null, "NAME"));
        assertEquals(List.of("Aemilian Way"),
                column(DBContract.getContentConvertedIdUri("via-emilia"), NAMES, null, null, "NAME"));
        assertEquals(List.of("Flaminian Way"), column(DBContract.getContentConvertedTypeUri("ELEMENT,STREET"), NAMES,
                "_id = ?", new String[]{"via-flaminia"}, "NAME"));

        // The street name is joined to the places on request, and only then, in the places' language.
        assertEquals(List.of("Via Popilia"), column(DBContract.getContentTypeUri("POI"), WITH_STREET,
                "_id = ?", new String[]{"ravenna"}, "ELEMENT,STREET:NAME"));
        assertEquals(List.of("Popilian Way"), column(DBContract.getContentConvertedTypeUri("POI"), WITH_STREET,
                "_id = ?", new String[]{"ravenna"}, "ELEMENT,STREET:NAME"));
        // Without the street columns in the projection, the joined column is absent, so its index
        // is -1.
        try (Cursor c = resolver.query(DBContract.getContentTypeUri("POI"), NAMES, null, null, null)) {
            assertEquals(-1, c.getColumnIndex("ELEMENT,STREET:NAME"));
        }
        // A null projection gives every column.
        assertEquals(List.of("Faventia"), column(DBContract.getContentIdUri("faventia"), null, null, null, "NAME"));
    }

    @Test
    public void convertedTextSearchMatchesEnglishNamesAndAnswersWithEnglishRows() {
        // The LIKE runs on English names, with and without the joined projection. SQLite's LIKE
        // ignores ASCII case, so "%arch%" matches "Arch of Augustus", while "%arco%" finds
        // nothing.
        assertEquals(List.of("Arch of Augustus"), column(DBContract.getContentConvertedTypeUri("ELEMENT,GEO,THEMED,POI"),
                WITH_STREET, "NAME LIKE ?", new String[]{"%arch%"}, "NAME"));
        assertEquals(List.of("Arch of Augustus"), column(DBContract.getContentConvertedTypeUri("ELEMENT,GEO,THEMED,POI"),
                null, "NAME LIKE ?", new String[]{"%arch%"}, "NAME"));
        // The Italian name is not searched in English.
        assertEquals(List.of(), column(DBContract.getContentConvertedTypeUri("ELEMENT,GEO,THEMED,POI"),
                WITH_STREET, "NAME LIKE ?", new String[]{"%arco%"}, "NAME"));
    }

    @Test
    public void insertAddsANewIdAndUpdatesAnExistingOne() {
        // Inserting the same _id twice keeps one row holding the second name.
        ContentValues values = new ContentValues();
        values.put("_id", "cesena");
        values.put("NAME", "Caesena");
        values.put("TYPE", "ELEMENT,STREET");
        resolver.insert(DBContract.CONTENT_URI, values);
        values.put("NAME", "Cesena");
        resolver.insert(DBContract.CONTENT_URI, values);
        assertEquals(List.of("Cesena"), column(DBContract.getContentIdUri("cesena"), NAMES, null, null, "NAME"));

        // faventia already has a conversion, so this insert replaces it: the converted name
        // becomes "Faenza" while the count stays 9.
        ContentValues conversion = new ContentValues();
        conversion.put("_id", "faventia");
        conversion.put("PARENT_ID", "faventia");
        conversion.put("CONVERSION_TYPE", "EN");
        conversion.put("NAME", "Faenza");
        resolver.insert(DBContract.CONTENT_CONVERSION_URI, conversion);
        assertEquals(List.of("Faenza"), column(DBContract.getContentConvertedIdUri("faventia"), NAMES, null, null, "NAME"));
        assertEquals(9, column(DBContract.CONTENT_CONVERSION_URI, NAMES, null, null, "_id").size());
    }

    @Test
    public void updatesAndDeletesByIdAndBySelection() {
        ContentValues values = new ContentValues();
        values.put("NAME", "Ponte sul Rubicone");
        // On an id URI the selection narrows further: ponte-tiberio matches RAWVERSION 1 and is
        // updated, faventia with RAWVERSION 7 is not. The final update by name hits the two
        // renamed bridges.
        assertEquals(1, resolver.update(DBContract.getContentIdUri("ponte-savignano"), values, null, null));
        values.put("RAWVERSION", "2");
        assertEquals(1, resolver.update(DBContract.getContentIdUri("ponte-tiberio"), values, "RAWVERSION = ?", new String[]{"1"}));
        assertEquals(0, resolver.update(DBContract.getContentIdUri("faventia"), values, "RAWVERSION = ?", new String[]{"7"}));
        assertEquals(2, resolver.update(DBContract.CONTENT_URI, values, "NAME = ?", new String[]{"Ponte sul Rubicone"}));

        // Element deletes: ravenna by id, none for faventia at RAWVERSION 7, then the two bridges
        // now at RAWVERSION 2, leaving 9 - 3 = 6. Conversion deletes: ravenna, faventia by its
        // English name, then 3 streets, leaving 9 - 5 = 4.
        assertEquals(1, resolver.delete(DBContract.getContentIdUri("ravenna"), null, null));
        assertEquals(0, resolver.delete(DBContract.getContentIdUri("faventia"), "RAWVERSION = ?", new String[]{"7"}));
        assertEquals(2, resolver.delete(DBContract.CONTENT_URI, "RAWVERSION = ?", new String[]{"2"}));
        assertEquals(1, resolver.delete(DBContract.getContentConversionUriId("ravenna"), null, null));
        assertEquals(1, resolver.delete(DBContract.getContentConversionUriId("faventia"), "NAME = ?", new String[]{"Faventia"}));
        assertEquals(3, resolver.delete(DBContract.CONTENT_CONVERSION_URI, "TYPE = ?", new String[]{"ELEMENT,STREET"}));
        assertEquals(6, column(DBContract.CONTENT_URI, NAMES, null, null, "_id").size());
        assertEquals(4, column(DBContract.CONTENT_CONVERSION_URI, NAMES, null, null, "_id").size());
    }

    @Test
    public void refusesAnUnknownUri() {
        // The "streets" path matches no URI pattern; an id URI is refused for insert too. Each of
        // the four operations must throw IllegalArgumentException.
        Uri unknown = Uri.parse("content://" + DBContract.AUTHORITY + "/streets");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, NAMES, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(DBContract.getContentIdUri("x"), new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
