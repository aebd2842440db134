/*
 * Checks MapsActivity's markers against the place data. There is one marker per place with
 * coordinates, titled by name and iconed by theme, and its info window opens the detail. The tests
 * also cover the theme filter dialog, that filter before the data has loaded, and centring the
 * camera from intent extras. start waits for the six markers the data yields before any check.
 */
package it.onit.antichevieromane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.data.POI;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    static MapsActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MapsActivity.class);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Six is the number of places with coordinates; a change to the data or to marker creation
        // makes this wait time out.
        Looping.until(() -> map(activity).getMarkers().size() == 6);
        return activity;
    }

    static GoogleMap map(MapsActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.maps_mapholder)).getMap();
    }

    static List<String> titles(MapsActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(activity).getMarkers()) {
            titles.add(marker.getTitle());
        }
        // sort(null) uses natural String order, so the comparison does not depend on the order the
        // markers were added in.
        titles.sort(null);
        return titles;
    }

    @Test
    public void putsAMarkerOnEachPlaceAndOpensItsDetail() {
        MapsActivity activity = start(new Intent());
        assertEquals(List.of("Arch of Augustus", "Bridge of Tiberius", "Faventia", "Forum Popilii", "Ravenna",
                "Roman bridge of Savignano"), titles(activity));
        Marker bridge = null;
        for (Marker marker : map(activity).getMarkers()) {
            if (marker.getTitle().equals("Bridge of Tiberius")) {
                bridge = marker;
            }
        }
        assertEquals(44.0625, bridge.getPosition().latitude, 1e-9);
        // The longitude 12° 33′ 49″ in decimal: 12 + 33.8167/60 ≈ 12.563611.
        assertEquals(12 + (33 + 49 / 60.0) / 60, bridge.getPosition().longitude, 1e-9);
        // The icon is a 100 by 134 bitmap whose pixel at (50, 40) takes the bridge theme's colour.
        assertEquals(100, bridge.getIcon().getBitmap().getWidth());
        assertEquals(134, bridge.getIcon().getBitmap().getHeight());
        // The bridge theme's own marker: blue.
        assertEquals(0xFF1565C0, bridge.getIcon().getBitmap().getPixel(50, 40));

        // Clicking the info window opens the detail for the marker's place id.
        map(activity).performInfoWindowClick(bridge);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ElementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ponte-tiberio", detail.getStringExtra("item_id"));

        // Without a place to centre on, the start camera stays.
        CameraPosition camera = map(activity).getCameraPosition();
        // With no MSG_LAT extra the camera stays at its start target, latitude 44.244961 at zoom
        // 9.
        assertEquals(44.244961, camera.target.latitude, 1e-9);
        assertEquals(9f, camera.zoom, 0f);
    }

    @Test
    @Config(qualifiers = "it")
    public void aPlaceWithoutCoordinatesHasNoMarkerAndTheFilterWaitsForTheData() {
        // Inserts a place built from only an id, a name and one more string, with no coordinates
        // set, before the activity exists.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DBContract.CONTENT_URI,
                new POI("mutina", "Mutina", "Centro di strada").toContentValues());
        // Only create() has run, so showThemes is called before the map and places exist and must
        // open no dialog.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).create();
        // Before the map and the places are ready, the theme filter does nothing.
        controller.get().showThemes(null);
        assertNull(ShadowAlertDialog.getLatestDialog());
        MapsActivity activity = controller.start().postCreate(null).resume().visible().get();
        // There are still six markers after the rest of the lifecycle; idle then gives any late
        // marker time to appear before checking that Mutina has none.
        Looping.until(() -> map(activity).getMarkers().size() == 6);
        Looping.idle();
        assertEquals(false, titles(activity).contains("Mutina"));
    }

    @Test
    public void themeFilterShowsOneThemeOrAll() {
        MapsActivity activity = start(new Intent());
        activity.showThemes(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(items.getItem(i));
        }
        // One entry shows everything; after it each theme appears once, though three places share
        // Road town, here in alphabetical order.
        assertEquals(List.of("All categories", "Arch", "Bridge", "Road town"), names);

        // Item 2 is Bridge, which leaves only the two bridge markers.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(List.of("Bridge of Tiberius", "Roman bridge of Savignano"), titles(activity));

        activity.showThemes(null);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling keeps the previous filter: still two markers.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, map(activity).getMarkers().size());

        activity.showThemes(null);
        // Item 0 brings back all six.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(6, map(activity).getMarkers().size());
    }

    @Test
    public void centresOnThePlaceItIsGiven() {
        // MSG_ZOOM goes in as an int and comes back as a float zoom of 12.
        MapsActivity activity = start(new Intent().putExtra(MapsActivity.MSG_LAT, 44.0625)
                .putExtra(MapsActivity.MSG_LNG, 12.5636).putExtra(MapsActivity.MSG_ZOOM, 12));
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(44.0625, camera.target.latitude, 1e-9);
        assertEquals(12.5636, camera.target.longitude, 1e-9);
        assertEquals(12f, camera.zoom, 0f);
    }
}
