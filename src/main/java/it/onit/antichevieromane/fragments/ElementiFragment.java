/*
 * Lists the elements of one section type in one of two modes, chosen by the factory methods.
 * Search mode filters by an optional text query. Near-me mode keeps only rows inside a fixed
 * latitude and longitude window around a given point. onCreateView reads the arguments and starts
 * loader 0. onLoadFinished then either hands the cursor to the adapter, copies the nearby rows
 * into a MatrixCursor, or puts in a one-row placeholder with a no-results message. newFilter
 * restarts the loader with a new query, and a list click reports the row's id to the activity if
 * it implements Callbacks.
 */
package it.onit.antichevieromane.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.onit.antichevieromane.R;
import it.onit.antichevieromane.adapters.ElementAdapter;
import it.onit.antichevieromane.core.Contract;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.ElementContentProvider;

import java.util.Locale;

/**
 * A list fragment representing a list of Elements. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link ElementDetailFragment}.
 */
public class ElementiFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, IFilterFragment {

    /**
     * Boolean argument that selects near-me mode. It is read with false as the default, so a
     * bundle without it means search mode.
     */
    private static final String ARG_IS_NEAR_ME
            = "it.onit.antichevieromane.ElementiActivity.ElementiFragment.arg_is_near_me";
    /**
     * The fragment argument representing the section type that this fragment
     * represents.
     */
    private static final String ARG_SECTION_TYPE = "it.onit.antichevieromane.ElementiActivity.ElementiFragment.arg_section_type";
    /**
     * Centre of the near-me window; it is read only when ARG_IS_NEAR_ME is true.
     */
    private static final String ARG_LAT = "it.onit.antichevieromane.ElementiActivity.ElementiFragment.arg_lat";
    private static final String ARG_LNG = "it.onit.antichevieromane.ElementiActivity.ElementiFragment.arg_lng";
    public static final double DELTA_LAT_KM = 5.0;
    public static final double DELTA_LNG_KM = 5.0;
    // Degrees of latitude and longitude covering the "near me" distance
    public static final double DELTA_LAT = 0.04504504504504504;
    /**
     * A row is kept when its latitude lies strictly within DELTA_LAT of mLat and its longitude
     * strictly within DELTA_LNG of mLng.
     */
    public static final double DELTA_LNG = 0.058823529411764705;
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION
            = "it.onit.antichevieromane.ElementiActivity.ElementiFragment.activated_position";
    /**
     * Search text. A null value loads every element of the type, and the text is ignored in
     * near-me mode.
     */
    private String mQuery;

    /**
     * Placed in the _ID column of the placeholder row so that row can be told apart from real
     * elements.
     */
    public static final String INVALID_ID = "ElementiFragment.INVALID_ID";

    /**
     * The Callbacks interface that activities containing this fragment
     * can implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(String id);
    }

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * The attached activity, if it implements the callbacks.
     */
    private Callbacks mCallbacks;

    /**
     * Created in onCreateView. Each load swaps in one of three cursors: the loader's own, a copy
     * of the nearby rows, or the placeholder.
     */
    private ElementAdapter mAdapter;
    private String mType;
    private boolean isNearMe;
    private double mLat;
    private double mLng;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ElementiFragment() {
    }

    /**
     * Search mode. q may be null, which lists every element of the type.
     */
    public static ElementiFragment newInstance(String type, String q) {
        ElementiFragment fragment = new ElementiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TYPE, type);
        args.putString(SearchManager.QUERY, q);
        args.putBoolean(ARG_IS_NEAR_ME, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Near-me mode around the given point; no query argument is set.
     */
    public static ElementiFragment newInstance(String type, double lat, double lng) {
        ElementiFragment fragment = new ElementiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TYPE, type);
        args.putDouble(ARG_LAT, lat);
        args.putDouble(ARG_LNG, lng);
        args.putBoolean(ARG_IS_NEAR_ME, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments are read again each time the view is created, so mQuery goes back to the
        // argument value at that point.
        mQuery = getArguments().getString(SearchManager.QUERY);
        mType = getArguments().getString(ARG_SECTION_TYPE);

        if (getArguments().getBoolean(ARG_IS_NEAR_ME, false)) {
            isNearMe = true;
            mLat = getArguments().getDouble(ARG_LAT);
            mLng = getArguments().getDouble(ARG_LNG);
        }

        // Loader 0 is the only loader here; newFilter restarts it.
        getLoaderManager().initLoader(0, null, this);
        View rootView = inflater.inflate(R.layout.fragment_elementi, container, false);

        ListView list = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter starts with no cursor, and onLoadFinished swaps one in.
        mAdapter = new ElementAdapter(inflater, getActivity(), null, false);
        list.setAdapter(mAdapter);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null) {
            // Falls back to INVALID_POSITION when no position was saved.
            mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION, ListView.INVALID_POSITION);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keep the activity as callback only if it implements the callbacks.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            // Reset to null so that attaching to an activity without the callbacks does not keep
            // an earlier one.
            mCallbacks = null;
            Log.w(Contract.TAG, "ElementiFragment (onAttach): Activity do not"
                    + " implement fragment's callbacks.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a real position is saved, so a missing key on restore means nothing was selected.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void newFilter(String filter) {
        mQuery = filter;
        // Destroying the loader first makes initLoader call onCreateLoader again with the new
        // mQuery; initLoader on its own would reuse the existing loader and its old query.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Passes on the adapter's element id for this position. Without Callbacks, the click gets
        // only the default handling.
        super.onListItemClick(listView, view, position, id);
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        if (null != mCallbacks)
            mCallbacks.onItemSelected(mAdapter.getElementId(position));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection;
        String selection = null;
        String[] selectionArgs = null;

        // The near-me projection must keep LAT and LNG at indexes 5 and 6, because onLoadFinished
        // reads them by position.
        if (isNearMe) {
            projection = new String[]{
                    BaseColumns._ID,
                    "RAWVERSION",
                    "NAME",
                    "TYPE",
                    DBContract.POI.TEMATYPE,
                    DBContract.POI.LAT,
                    DBContract.POI.LNG,
                    DBContract.POI.STREET,
                    ElementContentProvider.POI_STREET_NAME
            };


        } else {
            projection = new String[]{
                    BaseColumns._ID,
                    "RAWVERSION",
                    "NAME",
                    "TYPE",
                    DBContract.POI.TEMATYPE,
                    DBContract.POI.STREET,
                    ElementContentProvider.POI_STREET_NAME
            };

            // The query is wrapped in % signs so that any substring matches: "via" becomes
            // "%via%". With no query, selection stays null and every row of mType loads.
            if (mQuery != null) {
                selection = ElementContentProvider.POI_TEXT_SEARCH_QUERY_SELECTION;
                selectionArgs = new String[]{"%" + mQuery + "%"};
            }
        }


        // An Italian default locale reads mType's base URI; any other language reads its converted
        // URI with the same projection and selection.
        if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage()))
            return new CursorLoader(getActivity(), DBContract.getContentTypeUri(mType), projection, selection, selectionArgs, null);
        else
            return new CursorLoader(getActivity(), DBContract.getContentConvertedTypeUri(mType), projection, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty result is replaced by a one-row placeholder, so the list shows a message
        // instead of staying blank.
        if (cursor.getCount() == 0)
            mAdapter.swapCursor(getEmptyCursorForMType());
        else {
            if (isNearMe) {
                String[] projection;
                projection = new String[]{
                        BaseColumns._ID,
                        "RAWVERSION",
                        "NAME",
                        "TYPE",
                        DBContract.POI.TEMATYPE,
                        DBContract.POI.LAT,
                        DBContract.POI.LNG,
                        DBContract.POI.STREET,
                        ElementContentProvider.POI_STREET_NAME
                };
                // Built with the same column order as the near-me projection in onCreateLoader,
                // because values are copied by index.
                MatrixCursor near = new MatrixCursor(projection);

                if (cursor.moveToFirst()) {
                    do {
                        // In the near-me projection, indexes 5 and 6 are the LAT and LNG columns.
                        double lat = cursor.getDouble(5);
                        double lng = cursor.getDouble(6);
                        // The bounds are strict. With mLat 41.9 and mLng 12.5, a row passes only
                        // when its latitude is between 41.854955 and 41.945045 and its longitude
                        // is between 12.441176 and 12.558824.
                        if (lat > mLat - DELTA_LAT &&
                                lat < mLat + DELTA_LAT &&
                                lng > mLng - DELTA_LNG &&
                                lng < mLng + DELTA_LNG) {
                            MatrixCursor.RowBuilder row = near.newRow();
                            // Each value is read with the getter for its stored type. A null field
                            // falls to the default case and adds null, which keeps the row aligned
                            // with its columns.
                            for (int i = 0; i < cursor.getColumnNames().length; i++) {
                                // Copy every column of the nearby row
                                switch (cursor.getType(i)) {
                                    case Cursor.FIELD_TYPE_FLOAT:
                                        row.add(cursor.getDouble(i));
                                        break;
                                    case Cursor.FIELD_TYPE_INTEGER:
                                        row.add(cursor.getInt(i));
                                        break;
                                    case Cursor.FIELD_TYPE_STRING:
                                        row.add(cursor.getString(i));
                                        break;
                                    case Cursor.FIELD_TYPE_BLOB:
                                        row.add(cursor.getBlob(i));
                                        break;
                                    default:
                                        row.add(null);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }

                // If no row falls inside the window, the same placeholder is shown as for an empty
                // query.
                if (near.getCount() == 0)
                    mAdapter.swapCursor(getEmptyCursorForMType());
                else
                    mAdapter.swapCursor(near);
            } else {
                // Search mode hands the loader's cursor straight to the adapter.
                mAdapter.swapCursor(cursor);
            }
        }
    }

    /**
     * Matches mType, ignoring case, to the label used in the no-results message; for example, the
     * street type gives R.string.home_vie. Any other type throws UnsupportedOperationException, so
     * a placeholder can be built only for these four types.
     */
    private Cursor getEmptyCursorForMType() {
        String type;
        if (DBContract.Street.IDENTIFIER.equalsIgnoreCase(mType)) {
            type = getString(R.string.home_vie);
        } else if (DBContract.POI.IDENTIFIER.equalsIgnoreCase(mType)) {
            type = getString(R.string.home_poi);
        } else if (DBContract.BuildingTechniques.IDENTIFIER.equalsIgnoreCase(mType)) {
            type = getString(R.string.home_tecniche);
        } else if (DBContract.NaturalElement.IDENTIFIER.equalsIgnoreCase(mType)) {
            type = getString(R.string.home_paesaggio);
        } else {
            throw new UnsupportedOperationException("type not supported");
        }
        // RowBuilder.add(column, value) exists only from API 19, so older devices add the values
        // by position in column order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getEmptyCursorV19(type);
        } else {
            return getEmptyCursorV1(type);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Cursor getEmptyCursorV19(String type) {
        MatrixCursor emptyCursor = new MatrixCursor(new String[]{BaseColumns._ID, ElementAdapter.NO_ELEMENTS_CURSOR_KEY}, 1);
        // The row holds INVALID_ID and a message made of the prefix, the label and the suffix,
        // joined by single spaces.
        emptyCursor.newRow()
                .add(BaseColumns._ID, INVALID_ID)
                .add(ElementAdapter.NO_ELEMENTS_CURSOR_KEY,
                        getResources().getString(R.string.nessun_risultato_prefisso)
                                + " " + type +
                                " " + getResources().getString(R.string.nessun_risultato_suffisso));
        // Moved to its single row before returning, so that row is already current.
        emptyCursor.moveToFirst();
        return emptyCursor;
    }

    private Cursor getEmptyCursorV1(String type) {
        MatrixCursor emptyCursor = new MatrixCursor(new String[]{BaseColumns._ID, ElementAdapter.NO_ELEMENTS_CURSOR_KEY}, 1);
        // Values go in column order: _ID first, then the message.
        emptyCursor.newRow()
                .add(INVALID_ID)
                .add(getResources().getString(R.string.nessun_risultato_prefisso)
                        + " " + type +
                        " " + getResources().getString(R.string.nessun_risultato_suffisso));
        emptyCursor.moveToFirst();
        return emptyCursor;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Closes the cursor the adapter holds, then clears it so the list no longer reads from a
        // closed cursor.
        if (mAdapter.getCursor() != null)
            mAdapter.getCursor().close();
        mAdapter.swapCursor(null);
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row, and any other position checks the
     * new one. The stored position is what onSaveInstanceState writes.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
}
