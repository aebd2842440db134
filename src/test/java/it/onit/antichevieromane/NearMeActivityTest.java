/*
 * Drives NearMeActivity with simulated locations. It checks the places inside a box around the
 * latest position, their detail and map actions, the edge of the box, and the two-pane layout on
 * large screens. The helper below pushes a network location, idles, and returns the list of the
 * last fragment added.
 */
package it.onit.antichevieromane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import it.onit.antichevieromane.fragments.ElementDetailFragment;
import it.onit.antichevieromane.fragments.ElementiFragment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearMeActivityTest {

    static ActivityController<NearMeActivity> start() {
        // Location permissions are granted before setup, so start-up runs with access already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(NearMeActivity.class).setup();
    }

    /** A fix from the network provider; returns the list it makes. */
    static ListView fix(NearMeActivity activity, double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Looping.idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // The newest fragment holds the list for the latest position.
        return ((ElementiFragment) fragments.get(fragments.size() - 1)).getListView();
    }

    static MenuItem mapItem(NearMeActivity activity) {
        return Looping.optionsMenu(activity).findItem(R.id.action_map);
    }

    @Test
    public void listsThePlacesNearTheFixAndOpensTheMapThere() {
        ActivityController<NearMeActivity> controller = start();
        NearMeActivity activity = controller.get();
        // With no location yet, the map item starts MapsActivity without coordinates.
        Looping.tap(mapItem(activity));
        Intent noFix = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), noFix.getComponent().getClassName());
        assertFalse(noFix.hasExtra(MapsActivity.MSG_LAT));

        // A fix after the screen comes back takes the place of the list of the one before.
        fix(activity, 44.4, 12.2);
        controller.pause().resume();
        ListView list = fix(activity, 44.06, 12.57);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        // Only the two places inside the box around 44.06, 12.57 appear, in the same row format as
        // the ElementiActivity lists.
        assertEquals(List.of("Arch of Augustus | Arch | Flaminian Way", "Bridge of Tiberius | Bridge | Aemilian Way"),
                ElementiActivityTest.rows(list));
        list.performItemClick(null, 1, 1);
        assertEquals("ponte-tiberio", shadowOf(activity).getNextStartedActivity().getStringExtra("item_id"));

        // Now the map item carries the latest position and zoom 12, the extras MapsActivityTest
        // uses to centre the camera.
        Looping.tap(mapItem(activity));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(44.06, map.getDoubleExtra(MapsActivity.MSG_LAT, 0), 1e-9);
        assertEquals(12.57, map.getDoubleExtra(MapsActivity.MSG_LNG, 0), 1e-9);
        assertEquals(12, map.getIntExtra(MapsActivity.MSG_ZOOM, 0));
    }

    @Test
    public void theBoxEndsFiveKilometresAway() {
        // Ravenna in decimal degrees: 44 + 25.05/60 = 44.4175 and 12 + 11.9833/60 ≈ 12.199722.
        double ravennaLat = 44 + (25 + 3 / 60.0) / 60;
        double ravennaLng = 12 + (11 + 59 / 60.0) / 60;
        NearMeActivity activity = start().get();
        // Offset by just under DELTA_LAT and DELTA_LNG, Ravenna is still inside the box.
        assertEquals(List.of("Ravenna | Road town | Popilian Way"), ElementiActivityTest.rows(
                fix(activity, ravennaLat - ElementiFragment.DELTA_LAT + 1e-4, ravennaLng + ElementiFragment.DELTA_LNG - 1e-4)));
        activity = start().get();
        // Just over DELTA_LNG in longitude alone puts Ravenna outside, and the list shows only its
        // empty message.
        assertEquals(List.of("No Places found"), ElementiActivityTest.rows(
                fix(activity, ravennaLat, ravennaLng + ElementiFragment.DELTA_LNG + 1e-4)));
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPaneScreensShowTheDetailBesideTheList() {
        NearMeActivity activity = start().get();
        fix(activity, 44.06, 12.57).performItemClick(null, 0, 0);
        Looping.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ElementDetailFragment.class, activity.getFragmentManager()
                .findFragmentById(R.id.near_me_detail_container).getClass());

        // ElementiActivity on the same screen size also shows the detail in place and takes the
        // street's name as its title.
        ElementiActivity elementi = ElementiActivityTest.start(new Intent());
        ElementiActivityTest.list(elementi, ElementiActivityTest.STREETS).performItemClick(null, 0, 0);
        Looping.idle();
        assertNull(shadowOf(elementi).getNextStartedActivity());
        assertEquals("Aemilian Way", elementi.getTitle().toString());
    }
}
