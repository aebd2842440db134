package it.onit.antichevieromane;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import it.onit.antichevieromane.core.BaseActivity;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.fragments.ElementDetailFragment;
import it.onit.antichevieromane.fragments.ElementiFragment;

/**
 * An activity representing a list of Elementi. This activity has different presentations for
 * handset and tablet-size devices. On handsets, the activity presents a list of items, which when
 * touched, lead to a {@link ElementDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a {@link ElementiFragment} and
 * the item details (if present) is a {@link ElementDetailFragment}.
 * <p>
 * This activity also implements the required {@link ElementiFragment.Callbacks} interface to listen for item selections.
 */
public class NearMeActivity extends BaseActivity implements ElementiFragment.Callbacks, LocationListener {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;

    /**
     * Last fix received in onLocationChanged; stays null until the first update arrives, and the
     * map menu checks for that.
     */
    Location location;
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_me);

        // Two single updates are requested per start: a coarse one by criteria here and a network
        // one in onResume, so onLocationChanged can run twice.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        // A null Looper delivers the callback on the calling thread's looper, here the main
        // thread.
        locationManager.requestSingleUpdate(criteria, this, null);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        if (findViewById(R.id.near_me_detail_container) != null) {
            // The detail container view is present only in the
            // large-screen layouts. If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.near_me, menu);
        MenuItem item = menu.findItem(R.id.action_map);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(NearMeActivity.this, MapsActivity.class);
                if (location != null) {
                    // Extras go only when a fix exists; without one the map opens with no zoom or
                    // coordinates and the keys are absent.
                    i.putExtra(MapsActivity.MSG_ZOOM, 12);
                    i.putExtra(MapsActivity.MSG_LAT, location.getLatitude());
                    i.putExtra(MapsActivity.MSG_LNG, location.getLongitude());
                }
                startActivity(i);
                overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
                // Returning false lets the click also reach onOptionsItemSelected, where
                // action_map falls through to the superclass.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.enter_top, R.anim.exit_bottom);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation must follow finish() to replace the default exit transition.
        finish();
        overridePendingTransition(R.anim.enter_top, R.anim.exit_bottom);
    }

    @Override
    public void onItemSelected(String id) {
        // The placeholder row reports this id and must open no detail.
        if (!id.equals(ElementiFragment.INVALID_ID)) {
            if (mTwoPane) {
                Bundle arguments = new Bundle();
                arguments.putString(ElementDetailFragment.ARG_ITEM_ID, id);
                ElementDetailFragment fragment = new ElementDetailFragment();
                fragment.setArguments(arguments);
                getFragmentManager().beginTransaction()
                        .replace(R.id.near_me_detail_container, fragment)
                        .commit();

            } else {
                Intent detailIntent = new Intent(this, ElementDetailActivity.class);
                detailIntent.putExtra(ElementDetailFragment.ARG_ITEM_ID, id);
                startActivity(detailIntent);
                overridePendingTransition(R.anim.enter_right, R.anim.exit_left);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume because onPause removes this listener, which cancels any single
        // update still pending.
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
    }

    @Override
    protected void onPause() {
        locationManager.removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // A new list fragment is built for each fix, centred on its coordinates.
        ElementiFragment fragment = ElementiFragment.newInstance(
                DBContract.POI.IDENTIFIER,
                location.getLatitude(),
                location.getLongitude());
        // Each fix replaces the list of the previous one.
        getFragmentManager().beginTransaction().replace(
                R.id.near_me_list_container, fragment).commit();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
