package it.onit.antichevieromane;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.onit.antichevieromane.core.Contract;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.data.POI;
import it.onit.antichevieromane.core.data.Utils;
import it.onit.antichevieromane.fragments.ElementDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Classe principale per la visualizzazione dei marker sulla mappa di google.
 */
public class MapsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        GoogleMap.OnInfoWindowClickListener {
    /**
     * Ritorna l'eventuale messaggio di latitudine da centrare al caricamento della mappa. Valore di default assegnato
     * per versioni compatile 1000.
     *
     * @see android.content.Intent
     */
    public static final String MSG_LAT = "it.onit.antichevieromane.MapsActivity.MSG_LAT";
    /**
     * Ritorna l'eventuale messaggio di longitudine da centrare al caricamento della mappa. Valore di default assegnato
     * per versioni compatile 1000
     *
     * @see android.content.Intent
     */
    public static final String MSG_LNG = "it.onit.antichevieromane.MapsActivity.MSG_LNG";
    /**
     * Ritorna l'eventuale messaggio di livello di zoom da rendere al caricamento della mappa. Valore di default
     * asseganto per versioni compatile 1000.
     *
     * @see android.content.Intent
     */
    public static final String MSG_ZOOM = "it.onit.antichevieromane.MapsActivity.MSG_ZOOM";
    /**
     * Request code for Google Play services errors.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Elemento della mappa.
     */
    private GoogleMap mMap;
    /**
     * Frammento utilizzato per caricare la mappa.
     */
    private SupportMapFragment mapFragment;
    /**
     * Dati dei marker da inserire sulla mappa.
     */
    private Cursor mCursor;
    /**
     * Mappa per la gestione dei marker.
     */
    private HashMap<String, String> mMarkerMap;
    /**
     * Insieme di valori da visualizzare per ogni tematismo.
     */
    private HashMap<String, ArrayList<POI>> mMarkerCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is not used. The rest of onCreate runs whether this shows a dialog or
        // finishes the activity.
        checkPlayServices();
        setContentView(R.layout.activity_maps);
        // Create an instance of GoogleMapOptions.
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        // Set map options.
        mapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(true)
                .rotateGesturesEnabled(true)
                .tiltGesturesEnabled(true)
                .zoomControlsEnabled(true)
                .zoomGesturesEnabled(true)
                .scrollGesturesEnabled(true)
                .camera(new CameraPosition(new LatLng(44.244961, 12.20913), 9.0f, 0, 0));
        // Create a new Fragment to be placed in the activity layout
        this.mapFragment = SupportMapFragment.newInstance(mapOptions);
        // Add the fragment to the map holder
        getSupportFragmentManager().beginTransaction().replace(R.id.maps_mapholder, mapFragment).commit();
        // Avvia il loader in grado di interagire con il Provider dei dati.
        getLoaderManager().initLoader(0, null, this);
        // Se lo necessita, aggiunge il layer di controllo della mappa.
        setUpMapIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getMap can return null until the map fragment's view exists, so the lookup is retried on
        // every resume until it succeeds.
        setUpMapIfNeeded();
    }

    /**
     * Crea la mappa, solo se necessita di farlo.
     */
    private void setUpMapIfNeeded() {
        // Avendo costruito la mappa come un Fragment annidato, assicurati che la mappa sia stata creata prima di
        // aggiungere marker.
        if (this.mMap == null) {
            // Prova a recuperare la mappa.
            this.mMap = mapFragment.getMap();
            // Controlla se abbiamo ottenuto o meno la mappa.
            if (this.mMap != null) {
                // Markers need both the map and the loaded cursor. Whichever of this call or
                // onLoadFinished comes second builds them.
                setUpMap();
            }
        }
    }

    /**
     * Setta la mappa. I marker saranno creati appena pronta la mappa e i dati necessari.
     */
    private void setUpMap() {
        if (this.mCursor != null && this.mMap != null) {
            // La mappa sarà pronta immediatamente.
            this.mMap.setMyLocationEnabled(true);
            // Categories are rebuilt from scratch on every load, just as clear() drops every
            // existing marker.
            this.mMarkerCategory = new HashMap<>();
            Cursor c = this.mCursor;
            // A new cursor replaces the markers of the previous one.
            clear();
            // getColumnIndex returns -1 if the cursor has no TYPE column.
            int column_index_type = c.getColumnIndex("TYPE");
            // Rewinds before the first row so every row is visited, even if the cursor was read
            // earlier.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                // Usa solo i POI.
                if (DBContract.POI.IDENTIFIER.contains(c.getString(column_index_type))) {
                    POI p = POI.fromCursor(c);
                    // A POI without a position gets no marker and no category, so it never appears
                    // in the theme dialog.
                    if (p.getGeoPoint() != null) {
                        addMarker(p);
                        // POIs are grouped by localized theme name. These names are the dialog
                        // entries and the lookup keys in showThemes.
                        if (this.mMarkerCategory.get(Utils.getThemeLocaleName(p.getTipologiaTematismo(),
                                this)) == null) {
                            this.mMarkerCategory.put(Utils.getThemeLocaleName(p.getTipologiaTematismo(),
                                    this),
                                    new ArrayList<POI>());
                        }
                        this.mMarkerCategory.get(Utils.getThemeLocaleName(p.getTipologiaTematismo(),
                                this)).add(p);
                    }
                }
            }
            // Recupera eventuali informazioni iniziali passate attraverso il passaggio di parametri.
            int zoom = getIntent().getIntExtra(MSG_ZOOM, 1000);
            // 1000 lies outside any valid latitude or longitude, so it marks a missing extra. The
            // camera moves only when both coordinates and a positive zoom were passed.
            double lat = getIntent().getDoubleExtra(MSG_LAT, 1000d);
            double lng = getIntent().getDoubleExtra(MSG_LNG, 1000d);
            if (zoom > 0 && lat != 1000d && lng != 1000d) {
                this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
                                lng),
                        zoom));
            }
            // Aggiunge il listener su marker.
            this.mMap.setOnInfoWindowClickListener(this);
        }
    }

    private void addMarker(POI poi) {
        if (poi.getGeoPoint() != null) {
            // The cast requires the theme's marker drawable to be a bitmap. It is scaled to 100 by
            // 134 pixels whatever the screen density.
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(Utils.getThemeMarker(poi.getTipologiaTematismo(),
                    this))).getBitmap();
            MarkerOptions mo = new MarkerOptions().position(poi.getGeoPoint()).title(poi.getName()).icon(
                    BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b,
                            100,
                            134,
                            false)));
            Marker marker = this.mMap.addMarker(mo);
            // Maps the marker id to the POI id. onInfoWindowClick uses this to open the matching
            // detail.
            this.mMarkerMap.put(marker.getId(), poi.getId());
        }
    }

    private void clear() {
        // The id map is replaced together with the markers, so ids of removed markers no longer
        // resolve.
        this.mMarkerMap = new HashMap<>();
        this.mMap.clear();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        //Leggo solo GEO
        return (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())
                ? new CursorLoader(
                this,
                DBContract.getContentTypeUri(DBContract.GeoElement.IDENTIFIER),
                DBContract.ELEMENT_TABLE_COLUMNS,
                null,
                null,
                null)
                : new CursorLoader(this,
                DBContract.getContentConvertedTypeUri(DBContract.GeoElement.IDENTIFIER),
                DBContract.ELEMENT_TABLE_COLUMNS,
                null,
                null,
                null));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The loader owns this cursor. It is used only until onLoaderReset drops it.
        this.mCursor = cursor;
        setUpMap();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The reference is dropped because the loader is about to release the cursor. Markers are
        // removed only if the map exists.
        this.mCursor = null;
        if (this.mMap != null) {
            clear();
        }
    }

    /**
     * Callback selezione marker.
     *
     * @param marker marker selezionato.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Start the detail activity for the selected item ID.
        Intent detailIntent = new Intent(this,
                ElementDetailActivity.class);
        detailIntent.putExtra(ElementDetailFragment.ARG_ITEM_ID,
                mMarkerMap.get(marker.getId()));
        startActivity(detailIntent);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Reverse of the left-in pair HomeActivity uses to open this screen.
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left);
    }

    /**
     * Callback per l'interfaccia che permette il filtro dei tematismi.
     *
     * @param view Vista non usata.
     */
    public void showThemes(View view) {
        // The themes are known only once the map and the data are both ready.
        if (this.mMarkerCategory == null) {
            return;
        }
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(getResources().getDrawable(R.drawable.ic_poi));
        builderSingle.setTitle(getResources().getString(R.string.seleziona_una_categoria));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.select_dialog_singlechoice);
        // The "all categories" entry always sits first, above the sorted theme names.
        arrayAdapter.add(getResources().getString(R.string.tutte_le_categorie));
        ArrayList<String> arl = new ArrayList<>(this.mMarkerCategory.size());
        //Ordina la lista prima di inserirla nel dialogo.
        for (String str : this.mMarkerCategory.keySet()) {
            arl.add(str);
        }
        // Plain string order.
        Collections.sort(arl);
        for (String str : arl) {
            arrayAdapter.add(str);
        }
        builderSingle.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into the adapter. 0 is the "all categories" entry.
                        String strName = arrayAdapter.getItem(which);
                        //Rimuove tutti i marker gia presenti.
                        clear();
                        //Mostra solo i marker del tematismo scelto.
                        if (mMarkerCategory.get(strName) != null) {
                            // Only the chosen theme's POIs are redrawn after the clear above.
                            for (POI it : mMarkerCategory.get(strName)) {
                                addMarker(it);
                            }
                        } else {
                            // Only the "all categories" text redraws every marker. Any other
                            // unknown entry leaves the map empty.
                            if (strName.equals(getResources().getString(R.string.tutte_le_categorie))) {
                                for (ArrayList<POI> arl : mMarkerCategory.values()) {
                                    for (POI poi : arl) {
                                        addMarker(poi);
                                    }
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
        builderSingle.show();
    }

    /**
     * Controlla il dispositivo per verificare che Google Play services sia disponibile. Se l'errore non fosse
     * risolvibile dall'utente forza l'activity a terminare.
     *
     * @return VERO se tutto ok falso altrimento.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The request code identifies the resolution result that comes back from the
                // dialog.
                GooglePlayServicesUtil.getErrorDialog(
                        resultCode,
                        this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(
                        Contract.TAG,
                        "This device is not supported.");
                // An error the user cannot resolve ends the activity.
                finish();
            }
            return false;
        }
        return true;
    }
}
