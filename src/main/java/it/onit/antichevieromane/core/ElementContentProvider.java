/*
 * Serves rows of the local SQLite tables "elements" and "conversions" through content URIs, which
 * a static UriMatcher maps to integer codes that each operation switches on. Queries on the
 * converted URIs replace each element's NAME and DESCRIPTION with the first conversions row whose
 * PARENT_ID is that element's _id, and drop elements with no such row. A text search on a
 * converted URI first searches conversions and then maps each hit back to its parent element. When
 * the projection asks for the street name marker, the result is split into POI rows, which get an
 * extra street name column filled from a second query for street elements, followed by all other
 * rows. Inserts fall back to an update when the row already exists, and every successful write
 * notifies observers of the URI.
 */
package it.onit.antichevieromane.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import it.onit.antichevieromane.core.data.locale.EnglishConversionElement;
import it.onit.antichevieromane.core.data.locale.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ElementContentProvider extends ContentProvider{

    /**
     * Only a selection exactly equal to this string, on a converted URI, switches the query to a
     * text search over conversions; the caller's selectionArgs then fill the NAME pattern.
     */
    public final static String POI_TEXT_SEARCH_QUERY_SELECTION = "NAME LIKE ?";
    /**
     * Pseudo-column, not a database column: query removes it from the projection before running
     * SQL, and mergeCursorWithPOI appends it as the last column of POI rows.
     */
    public final static String POI_STREET_NAME = "ELEMENT,STREET:NAME";
    /**
     * Codes returned by sURIMatcher; each CONVERTED variant filters like its plain counterpart but
     * makes query substitute the converted name and description.
     */
    public static final int ELEMENTS = 10;
    public static final int ELEMENTS_TYPE = 30;
    public static final int ELEMENT_ID = 20;
    public static final int CONVERTED = 101;
    public static final int CONVERTED_TYPE = 301;
    public static final int CONVERTED_ID = 201;
    public static final int CONVERSION = 11;
    public static final int CONVERSION_ID = 21;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(DBContract.AUTHORITY, "elements", ELEMENTS);
        sURIMatcher.addURI(DBContract.AUTHORITY, "type_elements/*", ELEMENTS_TYPE);
        sURIMatcher.addURI(DBContract.AUTHORITY, "elements/*", ELEMENT_ID);
        sURIMatcher.addURI(DBContract.AUTHORITY, "elements_converted", CONVERTED);
        sURIMatcher.addURI(DBContract.AUTHORITY, "type_elements_converted/*", CONVERTED_TYPE);
        sURIMatcher.addURI(DBContract.AUTHORITY, "elements_converted/*", CONVERTED_ID);
        sURIMatcher.addURI(DBContract.AUTHORITY, "elements_conversion", CONVERSION);
        sURIMatcher.addURI(DBContract.AUTHORITY, "elements_conversion/*", CONVERSION_ID);
    }

    /**
     * Created in onCreate; every operation opens the writable database from it.
     */
    private DbHelper mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new DbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Set when the projection holds the street marker, so the POI split runs after all other
        // processing.
        boolean mustCreatePoiJoinedTable = false;
        // If the projection contains the street name, get the full cursor and post process. A null
        // projection asks for every column.
        for (String t : projection != null ? projection : new String[0]) {
            if (t.equals(POI_STREET_NAME)) {
                mustCreatePoiJoinedTable = true;
                // Capacity is one less because the marker is dropped; the inner loop removes every
                // copy of it, not just the first.
                ArrayList<String> newProjection = new ArrayList<>(projection.length - 1);
                for (String item : projection) {
                    if (!item.equals(POI_STREET_NAME)) {
                        newProjection.add(item);
                    }
                }
                projection = newProjection.toArray(new String[newProjection.size()]);
                // One pass has already removed every marker, so the outer loop can stop.
                break;
            }
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Default table for every code except CONVERSION, which replaces it below.
        queryBuilder.setTables("elements");

        // decide if queried via type, element id, or just list all elements
        String convertedContent = null;
        switch (sURIMatcher.match(uri)) {
            case CONVERSION:
                queryBuilder.setTables("conversions");
                break;
            // CONVERTED_ID deliberately falls through into ELEMENT_ID so it reuses the id filter
            // after marking the query as converted; CONVERTED_TYPE falls into ELEMENTS_TYPE the
            // same way.
            case CONVERTED_ID:
                convertedContent = DBContract.ConvertedElement.CONVERSION_IDENTIFIER;
            case ELEMENT_ID:
                queryBuilder.appendWhere("_id = ");
                // The segment is added as a quoted SQL literal, so a URI ending in elements/42
                // filters on _id = '42'.
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case CONVERTED_TYPE:
                convertedContent = DBContract.ConvertedElement.CONVERSION_IDENTIFIER;
            case ELEMENTS_TYPE:
                //filter by category
                queryBuilder.appendWhere("TYPE LIKE ");
                // Wildcards on both sides match any TYPE containing the segment; for a segment
                // "church" the filter is TYPE LIKE '%church%'.
                queryBuilder.appendWhereEscapeString("%" + uri.getLastPathSegment() + "%");
                break;
            case CONVERTED:
                convertedContent = DBContract.ConvertedElement.CONVERSION_IDENTIFIER;
                break;
            case ELEMENTS:
                //no filter added
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Without a caller order, rows come back sorted by NAME; this also applies to conversions
        // queries.
        if (sortOrder == null) sortOrder = "NAME";

        boolean isTextSearch = false;
        // Keeps the caller's columns for the parent lookup of a text search; with a null
        // projection the lookup uses every element column instead.
        String[] toKeepProjection = projection != null ? new String[projection.length] : DBContract.ELEMENT_TABLE_COLUMNS;
        if(null!=convertedContent && convertedContent.equals(DBContract.ConvertedElement.CONVERSION_IDENTIFIER)) {
            // The text search runs only on converted URIs, and only when the selection is the
            // exact constant string.
            if(null!=selection && selection.equals(POI_TEXT_SEARCH_QUERY_SELECTION)) {
                isTextSearch = true;
                if (projection != null) {
                    System.arraycopy(projection, 0, toKeepProjection, 0, projection.length);
                }
                // We have to modify the string for the textSearch to be able to return also results that are Item parent
                projection = new String[]{"CONVERSION_TYPE", "PARENT_ID", "NAME", "DESCRIPTION", "TYPE"};
                queryBuilder.setTables("conversions");
            }
        }
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // In a text search this runs against conversions with the fixed projection, so PARENT_ID
        // is available for getParentCursor.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // Order matters: parents are fetched first so that getEnglishConvertedElements sees
        // element rows with an _id column, and the POI split runs last on the converted rows.
        if(null!=convertedContent && convertedContent.equals(DBContract.ConvertedElement.CONVERSION_IDENTIFIER)) {
            if(isTextSearch) {
                cursor = getParentCursor(cursor, db, toKeepProjection);
            }
            // getEnglishConvertedElements reads each row's _id, so a converted query needs _id in
            // its projection.
            cursor = getEnglishConvertedElements(cursor, db);
        }
        if(mustCreatePoiJoinedTable) {
            // The converted flag makes the street lookup use the converted URI too, so street
            // names come out translated like the places.
            cursor = getPOIJoinedCursorIfNeeded(cursor, convertedContent != null);
        }
        // Leaves the returned cursor on its first row; for an empty result it stays before the
        // first row.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Builds one row per conversion hit by fetching that hit's parent element with the caller's
     * columns; hits whose parent is missing add nothing, and several hits on the same parent give
     * repeated rows. The input cursor is closed here.
     */
    private Cursor getParentCursor(Cursor cursor, SQLiteDatabase db, String[] projection) {
        MatrixCursor res = new MatrixCursor(projection, cursor.getCount());
        int parentColumnId = cursor.getColumnIndex("PARENT_ID");
        if(cursor.moveToFirst()) {
            do {
                Cursor parent = getParentCursor(cursor.getString(parentColumnId), db, projection);
                // Only the first row of the parent lookup is copied, which matches at most one
                // element per _id.
                if(parent.moveToFirst()) {
                    copyCursorRowToMatrixCursor(parent, res);
                }
                parent.close();
            } while(cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Looks up one element by _id, quoted as a literal; a null id turns into the text "null"
     * through String.valueOf.
     */
    private Cursor getParentCursor(String id, SQLiteDatabase db, String[] projection) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("elements");
        queryBuilder.appendWhere("_id = ");
        queryBuilder.appendWhereEscapeString(String.valueOf(id));

        return queryBuilder.query(db, projection, null, null, null, null, null);
    }

    /**
     * Returns a copy with the same columns in which NAME and DESCRIPTION come from the conversion
     * and every other column is copied by its stored type; elements without a conversion are
     * dropped, so the result can be shorter than the input, which is closed.
     */
    private Cursor getEnglishConvertedElements(Cursor cursor, SQLiteDatabase db) {
        MatrixCursor res = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        if(cursor.moveToFirst()) {
            do {
                // One extra conversions query runs per element row.
                EnglishConversionElement conversion = getEnglishConversionElement(cursor.getString(cursor.getColumnIndex("_id")), db);
                if(null!=conversion) {
                    // Copy the element from the DB
                    MatrixCursor.RowBuilder row = res.newRow();
                    for (int i = 0; i < cursor.getColumnNames().length; i++) {
                        // Copy generic values
                        String column = cursor.getColumnName(i);
                        if(column.equals("NAME")) {
                            row.add(conversion.name);
                        } else if(column.equals("DESCRIPTION")) {
                            row.add(conversion.description);
                        } else {
                            copyCursorValueToCursorRow(i, cursor, row);
                        }
                    }
                }
            } while(cursor.moveToNext());
        }

        // Close the cursor and return the matrix cursor
        cursor.close();

        return res;
    }

    /**
     * Looks up conversions by PARENT_ID and, when several match, keeps only the first, whose
     * choice depends on the table order since no sort is given; returns null when none match.
     */
    private EnglishConversionElement getEnglishConversionElement(String parentID, SQLiteDatabase db) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("conversions");
        String[] projection = new String[] { "CONVERSION_TYPE", "PARENT_ID", "NAME", "DESCRIPTION" };
        queryBuilder.appendWhere("PARENT_ID = ");
        queryBuilder.appendWhereEscapeString(String.valueOf(parentID));
        Cursor conversionCursor = queryBuilder.query(db, projection, null, null, null, null, null);
        // Return the converted element
        EnglishConversionElement res = null;
        if(conversionCursor.moveToFirst()) {
            // The cursor is handed over positioned on its first row and is closed right after.
            res = Utils.fromCursor(conversionCursor);
        }
        conversionCursor.close();
        return res;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the list URIs of the two tables accept inserts; an id or type URI throws.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
        boolean stored;
        switch (uriType) {
            case ELEMENTS:
                stored = insertOrUpdateById(sqlDB, uri, "elements", values, "_id");
                break;
            case CONVERSION:
                stored = insertOrUpdateById(sqlDB, uri, "conversions", values, "_id");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // When neither insert nor update stored the row, null is returned and no observer is
        // notified.
        if (!stored) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is a relative path built from the values' _id for both tables; for _id
        // "7" it is elements/7.
        return Uri.parse("elements/" + values.getAsString("_id"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
        int rowsDeleted = 0;
        String table;
        switch (uriType) {
            case ELEMENTS:
                table = "elements";
                // A null selection deletes every row of the table.
                rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
                break;
            case CONVERSION:
                table = "conversions";
                rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
                break;
            case ELEMENT_ID:
                String id = uri.getLastPathSegment();
                table = "elements";
                // With an id URI, any caller selection is ANDed after the id test; for selection
                // "TYPE = ?" with args ["x"] on elements/5, the statement uses "_id=? and TYPE =
                // ?" with args ["5", "x"].
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(table, "_id = ?", new String[]{id});
                } else {
                    rowsDeleted = sqlDB.delete(table, "_id=? and " + selection, withIdArg(id, selectionArgs));
                }
                break;
            case CONVERSION_ID:
                String conversionId = uri.getLastPathSegment();
                table = "conversions";
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(table, "_id = ?", new String[]{conversionId});
                } else {
                    rowsDeleted = sqlDB.delete(table, "_id=? and " + selection, withIdArg(conversionId, selectionArgs));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only element URIs are handled here; conversion URIs throw.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case ELEMENTS:
                rowsUpdated = sqlDB.update("elements",
                        values,
                        selection,
                        selectionArgs);
                break;
            case ELEMENT_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("elements",
                            values,
                            "_id=?",
                            new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("elements",
                            values,
                            "_id=? and " +selection,
                            withIdArg(id, selectionArgs));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    // Puts the id argument in front of the caller's selection arguments
    private static String[] withIdArg(String id, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[]{id};
        }
        // The id goes first because the id test comes first in the combined selection; args ["x"]
        // with id "5" become ["5", "x"].
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    // Inserts the row, or updates the existing one when its id is already present; false when
    // neither stored it
    private boolean insertOrUpdateById(SQLiteDatabase db, Uri uri, String table, ContentValues values, String elementId) {
        try {
            // A constraint conflict such as an existing _id throws SQLiteConstraintException,
            // which switches to an update of the row with that id; other exception types propagate
            // to the caller.
            db.insertOrThrow(table, null, values);
        } catch (SQLiteConstraintException exception) {
            int nrRows = db.update(table, values, elementId+"=?", new String[]{values.getAsString(elementId)});
            // Zero updated rows means the conflict was not on the id, so the insert is reported as
            // failed.
            if (nrRows == 0) {
                exception.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Scans for the first row whose TYPE is contained in the POI identifier; only then is the
     * cursor split, otherwise it is returned unchanged. The cursor needs a TYPE column.
     */
    private Cursor getPOIJoinedCursorIfNeeded(Cursor cursor, boolean converted) {
        cursor.moveToFirst();
        if(cursor.moveToFirst()) {
            do {
                if(DBContract.POI.IDENTIFIER.contains(cursor.getString(cursor.getColumnIndex("TYPE")))) {
                    cursor = mergeCursorWithPOI(cursor, converted);
                    break;
                }
            } while(cursor.moveToNext());
        }
        return cursor;
    }

    private Cursor mergeCursorWithPOI(Cursor cursor, boolean converted) {
        // Recursive query for street elements that reuses this cursor's columns, converted like the
        // places. The street name marker is never in these columns, so the recursion stops after
        // one level.
        Cursor streetsCursor = query(converted ? DBContract.getContentConvertedTypeUri(DBContract.Street.IDENTIFIER)
                : DBContract.getContentTypeUri(DBContract.Street.IDENTIFIER), cursor.getColumnNames(), null, null, null);

        // Maps street _id to street NAME; a repeated id keeps the last name read.
        HashMap<String, String> streets = new HashMap<>();
        int idStreetCursorId = streetsCursor.getColumnIndex("_id");
        int idStreetCursorName = streetsCursor.getColumnIndex("NAME");
        if(streetsCursor.moveToFirst()) {
            do {
                streets.put(streetsCursor.getString(idStreetCursorId), streetsCursor.getString(idStreetCursorName));
            } while(streetsCursor.moveToNext());
        }
        streetsCursor.close();

        // POI rows get all of the input columns plus the marker as the last column.
        ArrayList<String> columns = new ArrayList<>(cursor.getColumnNames().length + 1);
        Collections.addAll(columns, cursor.getColumnNames());
        columns.add(POI_STREET_NAME);
        MatrixCursor poi = new MatrixCursor(columns.toArray(new String[columns.size()]));
        MatrixCursor elements = new MatrixCursor(cursor.getColumnNames());
        // Each row goes to one of two cursors, so NAME order is kept within the POI group and
        // within the rest but not across them.
        if(cursor.moveToFirst()) {
            do {
                if(DBContract.POI.IDENTIFIER.contains(cursor.getString(cursor.getColumnIndex("TYPE")))) {
                    // Copy the element from the DB
                    MatrixCursor.RowBuilder row = poi.newRow();
                    for (int i = 0; i < cursor.getColumnNames().length; i++) {
                        // Copy generic values
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_BLOB:
                                row.add(cursor.getBlob(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.add(cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.add(cursor.getInt(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row.add(cursor.getString(i));
                                break;
                            default:
                                row.add(null);
                                break;
                        }
                    }
                    // And add the name from the Streets Cursor
                    row.add(streets.get(cursor.getString(cursor.getColumnIndex(DBContract.POI.STREET))));
                } else {
                    MatrixCursor.RowBuilder row = elements.newRow();
                    for (int i = 0; i < cursor.getColumnNames().length; i++) {
                        // Copy generic values
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_BLOB:
                                row.add(cursor.getBlob(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.add(cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.add(cursor.getInt(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row.add(cursor.getString(i));
                                break;
                            default:
                                row.add(null);
                                break;
                        }
                    }
                }
            } while(cursor.moveToNext());
        }

        cursor.close();
        // POI rows come first, then the others; the two parts have different column counts, so a
        // reader should look up the marker column by name.
        return new MergeCursor(new Cursor[] {poi, elements});
    }

    /**
     * Copies every column of the source's current row in order, so the destination must have the
     * same column count.
     */
    private void copyCursorRowToMatrixCursor(Cursor source, MatrixCursor destination) {
        MatrixCursor.RowBuilder row = destination.newRow();
        for (int i = 0; i < source.getColumnNames().length; i++) {
            copyCursorValueToCursorRow(i, source, row);
        }
    }

    private void copyCursorValueToCursorRow(int position, Cursor source, MatrixCursor.RowBuilder destinationRow) {
        // Copy generic values
        switch (source.getType(position)) {
            case Cursor.FIELD_TYPE_BLOB:
                destinationRow.add(source.getBlob(position));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                destinationRow.add(source.getDouble(position));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                destinationRow.add(source.getInt(position));
                break;
            case Cursor.FIELD_TYPE_STRING:
                destinationRow.add(source.getString(position));
                break;
            default:
                destinationRow.add(null);
                break;
        }
    }
}
