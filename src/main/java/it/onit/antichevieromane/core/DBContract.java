/*
 * Describes the SQLite schema and content-provider addresses for elements and their converted
 * copies. Two static blocks build the CREATE TABLE text and a column projection from the column
 * constants when the class initializes. The nested abstract classes serve only as namespaces:
 * subtypes inherit the base column names, give some generic DATA slots role-specific names and
 * extend a comma-joined IDENTIFIER string. The URI helpers join AUTHORITY, a path segment and a
 * type or id.
 */
package it.onit.antichevieromane.core;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines the database contract for the elements and their conversions.
 */
public final class DBContract {
    public static final String SQL_CREATE_ENTRIES;

    public static final String SQL_CREATE_CONVERSIONS_ENTRIES;

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Element.TABLE_NAME;
    public static final String SQL_DELETE_CONVERSIONS_ENTRIES =
            "DROP TABLE IF EXISTS " + ConvertedElement.TABLE_NAME;

    public static final String TEXT_TYPE = " TEXT";
    public static final String COMMA_SEP = ",";
    public static final String INNER_SEP = ":";

    /**
     * Built from Contract.PACKAGE at class initialization, giving
     * "it.onit.antichevieromane.contentprovider"; since PACKAGE is not final this is not a
     * compile-time constant.
     */
    public static final String AUTHORITY = Contract.PACKAGE + ".contentprovider";
    /**
     * The path segment is Element.TABLE_NAME, "elements", the same text as BASE_PATH.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + Element.TABLE_NAME);

    public static Uri getContentTypeUri(String type) {
        return Uri.parse("content://" + AUTHORITY + "/" + BASE_TYPE_PATH + "/" + type);
    }

    public static Uri getContentIdUri(String id) {
        return Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + id);
    }

    /**
     * BASE_CONVERSION_PATH is declared further down but is a constant string, so its value is
     * inlined here rather than read before initialization.
     */
    public static final Uri CONTENT_CONVERSION_URI = Uri.parse("content://" + AUTHORITY + "/" + DBContract.BASE_CONVERSION_PATH);

    public static Uri getContentConversionUriId(String id) {
        return Uri.parse("content://" + AUTHORITY + "/" + BASE_CONVERSION_PATH + "/" + id);
    }

    public static final String BASE_PATH = "elements";
    public static final String BASE_TYPE_PATH = "type_elements";
    public static final String BASE_CONVERSION_PATH = "elements_conversion";

    /**
     * Appended to the base paths to give "type_elements_converted" and "elements_converted".
     */
    public static final String CONVERTED_SUFFIX = "_converted";
    public static final String BASE_CONVERTED_TYPE_PATH = BASE_TYPE_PATH + CONVERTED_SUFFIX;
    public static final String BASE_CONVERTED_PATH = BASE_PATH + CONVERTED_SUFFIX;
    public static final String CONVERSION_SUFFIX = "_conversion";

    public static Uri getContentConvertedTypeUri(String type) {
        return Uri.parse("content://" + AUTHORITY + "/" + BASE_CONVERTED_TYPE_PATH + "/" + type);
    }

    public static Uri getContentConvertedIdUri(String id) {
        return Uri.parse("content://" + AUTHORITY + "/" + BASE_CONVERTED_PATH + "/" + id);
    }


    /**
     * These evaluate to "vnd.android.cursor.dir/elements" and "vnd.android.cursor.item/element".
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/elements";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/element";

    public static final String DATABASE_NAME = "Story.db";
    /**
     * DbHelper passes this to SQLiteOpenHelper, so any change, up or down, makes DbHelper drop
     * both tables and reload the bundled data.
     */
    public static final int DATABASE_VERSION = 2;

    // Inner class that defines the table contents
    public static abstract class Element implements BaseColumns {
        /**
         * _ID comes from BaseColumns; subclasses below hide IDENTIFIER with their own value, so
         * the string read depends on the class named in the reference.
         */
        public static final String IDENTIFIER = "ELEMENT";
        public static final String TABLE_NAME = "elements";
        public static final String RAWVERSION = "RAWVERSION";
        public static final String TYPE = "TYPE";
        public static final String NAME = "NAME";
        public static final String DESCRIPTION = "DESCRIPTION";
        /**
         * Ten generic slots; both CREATE statements and ELEMENT_TABLE_COLUMNS loop over this
         * array, so adding an entry adds a column everywhere, and existing databases only get it
         * after a version change.
         */
        public static final String[] DATA = {"DATA0", "DATA1", "DATA2", "DATA3", "DATA4", "DATA5", "DATA6", "DATA7", "DATA8", "DATA9"};
        public static final String IMAGE = "IMAGE";
    }

    public static abstract class ThemedElement extends Element {
        public static final String IDENTIFIER = DBContract.Element.IDENTIFIER + "," + "THEMED";
        public static final String TEMATYPE = Element.DATA[0];
    }

    public static abstract class GeoElement extends Element {
        public static final String IDENTIFIER = DBContract.Element.IDENTIFIER + "," + "GEO";
        public static final String LAT = Element.DATA[1];
        public static final String LNG = Element.DATA[2];
    }

    public static abstract class GeoThemedElement extends GeoElement {
        public static final String IDENTIFIER = DBContract.GeoElement.IDENTIFIER + "," + "THEMED";
        /**
         * GeoThemedElement cannot also extend ThemedElement, so it copies the name, keeping the
         * theme type in DATA0 for both.
         */
        public static final String TEMATYPE = ThemedElement.TEMATYPE;
    }

    public static abstract class POI extends  GeoThemedElement {
        /**
         * Each IDENTIFIER adds a tag to its parent's, so POI's evaluates to
         * "ELEMENT,GEO,THEMED,POI".
         */
        public static final String IDENTIFIER = DBContract.GeoThemedElement.IDENTIFIER + "," + "POI";
        public static final String SPECIFIC_IDENTIFIER = "POI";
        /**
         * Slot layout for a POI: TEMATYPE DATA0, LAT DATA1, LNG DATA2, STREET DATA3.
         */
        public static final String STREET = Element.DATA[3];
    }

    public static abstract class NaturalElement extends GeoThemedElement {
        public static final String IDENTIFIER = DBContract.GeoThemedElement.IDENTIFIER + "," + "NATURAL";
    }

    public static abstract class Street extends Element {
        public static final String IDENTIFIER = DBContract.Element.IDENTIFIER + "," + "STREET";
        public static final String SPECIFIC_IDENTIFIER = "STREET";
    }

    public static abstract class BuildingTechniques extends Element {
        public static final String IDENTIFIER = DBContract.Element.IDENTIFIER + "," + "BUILDING_TECHNIQUES";
    }

    // Inner class that defines the table contents
    public static abstract class ConvertedElement extends Element {
        /**
         * The conversions table reuses every Element column name, including the same DATA array,
         * and adds CONVERSION_TYPE and PARENT_ID.
         */
        public static final String TABLE_NAME = "conversions";
        public static final String CONVERSION_IDENTIFIER = "CONVERTED";
        public static final String CONVERSION_TYPE = "CONVERSION_TYPE";
        public static final String PARENT_ID = "PARENT_ID";
    }

    public static abstract class EnglishElement extends ConvertedElement {
        /**
         * Hides the inherited "CONVERTED" with "EN".
         */
        public static final String CONVERSION_IDENTIFIER = "EN";
    }

    static {
        // The elements table gets 16 columns: _ID, RAWVERSION, TYPE, NAME, DESCRIPTION, DATA0 to
        // DATA9 and IMAGE.
        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE ").append(Element.TABLE_NAME).append(" (")
                .append(Element._ID).append(" STRING PRIMARY KEY").append(COMMA_SEP)
                .append(Element.RAWVERSION).append(TEXT_TYPE).append(COMMA_SEP)
                .append(Element.TYPE).append(TEXT_TYPE).append(COMMA_SEP)
                .append(Element.NAME).append(TEXT_TYPE).append(COMMA_SEP)
                .append(Element.DESCRIPTION).append(TEXT_TYPE).append(COMMA_SEP);
        for (int i = 0; i < Element.DATA.length; i++) {
            s.append(Element.DATA[i]).append(TEXT_TYPE).append(COMMA_SEP);
        }
        s.append(Element.IMAGE).append(TEXT_TYPE).append(" )");
        // The next statement is appended to the same builder, so the two are separated only by
        // this "; \n".
        s.append("; \n");

        // The conversions table has 18 columns: _ID, CONVERSION_TYPE, PARENT_ID, then the
        // remaining 15 element columns in the same order as above.
        s.append("CREATE TABLE ").append(ConvertedElement.TABLE_NAME).append(" (")
                .append(ConvertedElement._ID).append(" STRING PRIMARY KEY").append(COMMA_SEP)
                .append(ConvertedElement.CONVERSION_TYPE).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.PARENT_ID).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.RAWVERSION).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.TYPE).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.NAME).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.DESCRIPTION).append(TEXT_TYPE).append(COMMA_SEP);
        for (int i = 0; i < ConvertedElement.DATA.length; i++) {
            s.append(ConvertedElement.DATA[i]).append(TEXT_TYPE).append(COMMA_SEP);
        }
        s.append(ConvertedElement.IMAGE).append(TEXT_TYPE).append(" )");

        // Holds both CREATE TABLE statements, elements first, in one string.
        SQL_CREATE_ENTRIES = s.toString();

        // Repeats the conversions statement alone, with the same text as the second half of
        // SQL_CREATE_ENTRIES.
        StringBuilder sc = new StringBuilder();

        sc.append("CREATE TABLE ").append(ConvertedElement.TABLE_NAME).append(" (")
                .append(ConvertedElement._ID).append(" STRING PRIMARY KEY").append(COMMA_SEP)
                .append(ConvertedElement.CONVERSION_TYPE).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.PARENT_ID).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.RAWVERSION).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.TYPE).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.NAME).append(TEXT_TYPE).append(COMMA_SEP)
                .append(ConvertedElement.DESCRIPTION).append(TEXT_TYPE).append(COMMA_SEP);
        // ConvertedElement.DATA is the inherited Element.DATA array, so this bound matches the
        // indexes used.
        for (int i = 0; i < Element.DATA.length; i++) {
            sc.append(ConvertedElement.DATA[i]).append(TEXT_TYPE).append(COMMA_SEP);
        }
        sc.append(ConvertedElement.IMAGE).append(TEXT_TYPE).append(" )");

        SQL_CREATE_CONVERSIONS_ENTRIES = sc.toString();
    }

    public static final String[] ELEMENT_TABLE_COLUMNS;

    static {
        // The projection has 16 names in the order _ID, RAWVERSION, NAME, TYPE, DESCRIPTION, DATA0
        // to DATA9, IMAGE; NAME precedes TYPE unlike the table order, so cursor indexes from this
        // array differ from the CREATE order.
        List<String> temp = new ArrayList<>();
        temp.add(Element._ID);
        temp.add(Element.RAWVERSION);

        temp.add(Element.NAME);
        temp.add(Element.TYPE);
        temp.add(Element.DESCRIPTION);
        // Appends DATA0 through DATA9 in array order.
        Collections.addAll(temp, Element.DATA);

        temp.add(Element.IMAGE);

        ELEMENT_TABLE_COLUMNS = temp.toArray(new String[temp.size()]);
    }
}
