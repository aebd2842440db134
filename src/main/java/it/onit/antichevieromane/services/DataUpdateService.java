/*
 * Synchronizes the local element table with a remote API on the IntentService worker thread, after
 * first starting ConversionsUpdateService for the conversion data. onHandleIntent sends the stored
 * data version and the app's version name to a check endpoint. doRequest logs and parses the JSON
 * reply with Gson, saves the returned data version in default shared preferences and hands the
 * id/row-version list to updateAllElements. That method compares the list with the local (_id,
 * RAWVERSION) pairs, fetches and inserts new or changed elements, and deletes local rows the reply
 * omits. A network or parse failure ends that step after printing the stack trace.
 */
package it.onit.antichevieromane.services;

import android.app.IntentService;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.onit.antichevieromane.core.Contract;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.DbHelper;
import it.onit.antichevieromane.core.data.Elemento;
import it.onit.antichevieromane.core.data.Utils;
import it.onit.antichevieromane.core.data.api.ControlloResponse;
import it.onit.app.common.util.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DataUpdateService extends IntentService {

    public DataUpdateService() {
        // The string names the worker thread that IntentService creates.
        super("DataDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent conversionsIntent = new Intent(this, ConversionsUpdateService.class);
        // startService only queues the conversions sync in its own service, so this method
        // continues without waiting for it, and a failure below does not stop it.
        startService(conversionsIntent);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses a separate preference key from the conversions sync, defaulting to "0" when nothing
        // has been stored.
        String dataVersion = sharedPref.getString(DbHelper.PREF_CURRENT_DATA_VERSION, "0");

        Uri.Builder uriBuilder;
        try {
            uriBuilder = new Uri.Builder();
            // Builds the check URL with query parameters appVersion and DataVersion;
            // getPackageInfo may throw NameNotFoundException.
            uriBuilder.scheme(Contract.API_SCHEME)
                    .encodedAuthority(Contract.API_HOST)
                    .appendEncodedPath(Contract.API_CONTROLLO_URL)
                    .appendQueryParameter("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
                    .appendQueryParameter("DataVersion", dataVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returning here sends no check request; the conversions sync was already started.
            return;
        }

        doRequest(uriBuilder.build());
    }

    private void doRequest(Uri url) {
        String response;
        try {
            // Either exception from the GET ends the sync before anything is parsed or stored.
            response = HttpUtils.Get(url);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        Gson gson = new Gson();

        // Logs the raw reply before parsing, so it is visible even when Gson rejects it.
        Log.d(Contract.TAG, "controllo JsonString = " + response);

        ControlloResponse res;
        try {
            // Gson returns null for an empty body, which the null check below handles.
            res = gson.fromJson(response, ControlloResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        // A reply without dataVersion changes nothing; otherwise the version is saved before any
        // element is fetched.
        if (res != null && res.dataVersion != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefEdit = sharedPref.edit();
            prefEdit.putString(DbHelper.PREF_CURRENT_DATA_VERSION, res.dataVersion);
            prefEdit.apply();

            // A null list skips the diff, so no rows are deleted; an empty list would delete every
            // local row.
            if (res.elementi != null) {
                updateAllElements(res.elementi);
            }
        }
    }

    private void updateAllElements(ArrayList<ControlloResponse.Dato> lista) {
        HashMap<String, String> currentData = getCurrentList();

        // Duplicate ids in the reply collapse to one entry, the last row version winning.
        HashMap<String, String>  newData = new HashMap<>(lista.size());
        for (ControlloResponse.Dato item: lista) {
            newData.put(item.id, item.rowVersion);
        }

        // Example: local {A:1, B:2}, reply {A:3}; A differs and is refetched, and B, never removed
        // from the local map, is deleted afterwards.
        for (Map.Entry<String, String> upd : newData.entrySet()) {
            String oldRawVersion = currentData.get(upd.getKey());
            if (oldRawVersion == null || !oldRawVersion.equals(upd.getValue())) {
                callForUpdateElement(upd);
            }

            // Every reply id is removed whether or not it was updated, leaving only ids the server
            // no longer lists.
            currentData.remove(upd.getKey());
        }

        for (String toRemove : currentData.keySet()) {
            removeElementById(toRemove);
        }
    }

    private HashMap<String, String> getCurrentList() {
        // Get Current Local Data
        CursorLoader cursorLoader = new CursorLoader(this, DBContract.CONTENT_URI, new String[]{ "_id", "RAWVERSION" }, null, null, null);
        // loadInBackground runs the query synchronously on this worker thread.
        Cursor cursor = cursorLoader.loadInBackground();
        int idIndex = cursor.getColumnIndex("_id");
        int rawVersionIndex = cursor.getColumnIndex("RAWVERSION");

        HashMap<String, String> res = new HashMap<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // Both columns are read as strings so they compare directly with the JSON id and
                // rowVersion strings.
                res.put(cursor.getString(idIndex), cursor.getString(rawVersionIndex));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return res;
    }

    private void callForUpdateElement(Map.Entry<String, String> upd) {

        Uri.Builder uriBuilder = new Uri.Builder();
        // Requests a single element by its id and the row version from the reply.
        uriBuilder.scheme(Contract.API_SCHEME)
                .encodedAuthority(Contract.API_HOST)
                .appendEncodedPath(Contract.API_AGGIORNA_URL)
                .appendQueryParameter("Id", upd.getKey())
                .appendQueryParameter("RowVersion", upd.getValue());

        String response;
        try {
            response = HttpUtils.Get(uriBuilder.build());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        Elemento res = null;
        try {
            // Any parsing exception is logged with the raw body and leaves res null, so this
            // element is skipped while the others continue.
            res = Utils.fromJson(response);
        } catch (Exception e) {
            Log.e(Contract.TAG, "Error while parsing object: " + response);
            e.printStackTrace();
        }
        if (res != null) {
            // The same insert serves both new and changed elements; how an existing _id is treated
            // depends on the content provider.
            getContentResolver().insert(DBContract.CONTENT_URI, res.toContentValues());
        }
    }

    private void removeElementById(String toRemove) {
        // Deletes through the per-id URI with no extra selection.
        getContentResolver().delete(DBContract.getContentIdUri(toRemove), null, null);
    }
}
