/*
 * Shows one element's detail screen. onCreate starts loader 0 for the element id in the arguments.
 * Its row becomes mItem, and init fills the view once both the inflated view and the item exist,
 * since either may arrive first. For a POI, init starts loader 1 to list its street; for a street,
 * loader 1 lists its POIs. setLinks turns each of those rows into a clickable link. An Italian
 * default locale reads the base content URIs and any other locale reads the converted ones.
 */
package it.onit.antichevieromane.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import it.onit.antichevieromane.R;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.data.Elemento;
import it.onit.antichevieromane.core.data.POI;
import it.onit.antichevieromane.core.data.Utils;

import java.util.Locale;

/**
 * A fragment representing a single Element detail screen.
 */
public class ElementDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Element id taken from ARG_ITEM_ID. It stays null when the argument is absent, and then no
	 * loader is started.
	 */
	private String mId;
	/**
	 * Set only by loader 0 and cleared on its reset. Other methods cast it to POI only after
	 * checking its type.
	 */
	private Elemento mItem;
	private View mRootView;
	private LayoutInflater mInflater;
	/**
	 * Container for the related links. init finds it and setLinks fills it.
	 */
	private LinearLayout mLinks;
	private MenuItem mNavToActionMenu;

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ElementDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mId = getArguments().getString(ARG_ITEM_ID);

			// Loader 0 delivers the element itself to onLoadFinished below; id 1 is used by the
			// link loaders in init.
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		mRootView = inflater.inflate(
				R.layout.fragment_element_detail, container, false);
		// init does nothing here while the item is still loading; onLoadFinished calls it again
		// later.
		init();
		return mRootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Associamo il menu alle variabili globali
		mNavToActionMenu = menu.findItem(R.id.nav_to);
		
		// The menu may be built before or after the item loads, so both this method and init call
		// initMenu, which acts only once both exist.
		initMenu();
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void initMenu(){
		if ((mItem != null) && (mNavToActionMenu != null) ){
			// The navigate item is only made visible here, and only for a POI that has a geo
			// point.
			if (DBContract.POI.IDENTIFIER.contains(mItem.getTipo()) && ((POI) mItem).getGeoPoint() != null){
				mNavToActionMenu.setVisible(true);
				mNavToActionMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.nav_to){
							navTo();
						}
						return true;
					}
				});
			}
		}
	}

	private void init() {
		if ((mRootView != null) && (mItem != null)) {
			
			initMenu();
			
			// Use the element name as the title.
			getActivity().setTitle(mItem.getName());

			// Get the Image
			SmartImageView image = (SmartImageView) mRootView.findViewById(R.id.element_detail_image);
			// A null or empty image URL hides the image view instead of loading it.
			if ((mItem.getImage() != null) && (!mItem.getImage().isEmpty()))
				image.setImageUrl(mItem.getImage());
			else{
				image.setVisibility(View.GONE);
			}
			TextView name = (TextView) mRootView.findViewById(R.id.element_detail_name);
			name.setText(mItem.getName());

			TextView description = (TextView) mRootView.findViewById(R.id.element_detail_description);
			// The description is parsed as HTML, and LinkMovementMethod makes the links inside it
			// clickable.
			description.setText(Html.fromHtml(mItem.getDescription()));
			description.setMovementMethod(LinkMovementMethod.getInstance());
			
			mLinks = (LinearLayout) mRootView.findViewById(R.id.element_detail_link_list);
			
			// Both branches reuse loader id 1, because a detail screen shows either a POI or a
			// street.
			if (DBContract.POI.IDENTIFIER.contains(mItem.getTipo())){
				getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>(){
					@Override
					public Loader<Cursor> onCreateLoader(
							int id, Bundle args) {
						POI poi = (POI) mItem;
						String[] projection = {
								BaseColumns._ID, 
								"RAWVERSION",
								"NAME",
								"TYPE"
						};
						// LIKE with the id as its argument and no wildcards selects the street row
						// whose _ID matches the POI's street id.
						String selection = BaseColumns._ID + " LIKE ?";
						String[] selectionArgs = {poi.getStreetId()};
						if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage()))
							return new CursorLoader(getActivity(), DBContract.getContentTypeUri(DBContract.Street.IDENTIFIER), projection, selection, selectionArgs, null);
						else
							return new CursorLoader(getActivity(), DBContract.getContentConvertedTypeUri(DBContract.Street.IDENTIFIER), projection, selection, selectionArgs, null);
					}

					@Override
					public void onLoadFinished(
							Loader<Cursor> loader,
							Cursor cursor) {
						setLinks(cursor);
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
					}
				});
			} else if (DBContract.Street.IDENTIFIER.contains(mItem.getTipo())){
				getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>(){
					@Override
					public Loader<Cursor> onCreateLoader(
							int id, Bundle args) {
						String[] projection = {
								BaseColumns._ID,
								"RAWVERSION",
								"NAME",
								"TYPE",
								DBContract.POI.TEMATYPE
						};
						// Selects the POIs whose STREET column matches this street's id.
						String selection = DBContract.POI.STREET + " LIKE ?";
						String[] selectionArgs = {mItem.getId()};
						if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage()))
							return new CursorLoader(getActivity(), DBContract.getContentTypeUri(DBContract.POI.IDENTIFIER), projection, selection, selectionArgs, null);
						else
							return new CursorLoader(getActivity(), DBContract.getContentConvertedTypeUri(DBContract.POI.IDENTIFIER), projection, selection, selectionArgs, null);
					}

					@Override
					public void onLoadFinished(
							Loader<Cursor> loader,
							Cursor cursor) {
						setLinks(cursor);
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
					}
				});
			}
		}
	}
	
	private void setLinks(Cursor cursor) {
		// Clearing first keeps a cursor that is delivered again from adding duplicate links.
		mLinks.removeAllViews();
		if (cursor.moveToFirst()){
			do{
				Elemento e = Utils.fromCursor(cursor);
				// Captured as final so each click opens this row's element, not the row the cursor
				// points to later.
				final String id = e.getId();
				View v = Utils.getLinkView(e, mInflater, mLinks);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.openElementDetail(id, getActivity());
					}
				});
				mLinks.addView(v);
			}while(cursor.moveToNext());
		}
	}

	public void navTo(){
		if (DBContract.POI.IDENTIFIER.contains(mItem.getTipo())){
			POI poi = (POI) mItem;
			if (poi.getGeoPoint() != null){
				// Builds a directions request to the POI's latitude and longitude for the Google
				// Maps app.
				String uri = "http://maps.google.com/maps?daddr=" + poi.getGeoPoint().latitude + "," + poi.getGeoPoint().longitude;
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				// setClassName sends the intent to that one activity, so startActivity throws
				// ActivityNotFoundException when the activity is not installed.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			}
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads the single row for mId with the full element column set, choosing the URI by
		// locale as the link loaders do.
		if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage()))
			return new CursorLoader(getActivity(), DBContract.getContentIdUri(mId), DBContract.ELEMENT_TABLE_COLUMNS, null, null, null);
		else
			return new CursorLoader(getActivity(), DBContract.getContentConvertedIdUri(mId), DBContract.ELEMENT_TABLE_COLUMNS, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An id with no row leaves the item empty, and init shows nothing.
		mItem = cursor.moveToFirst() ? Utils.fromCursor(cursor) : null;
		init();


	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// With mItem cleared, init does nothing, so the view keeps showing what it last showed.
		mItem = null;
		init();
	}
}
