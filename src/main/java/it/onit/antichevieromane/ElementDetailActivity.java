package it.onit.antichevieromane;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import it.onit.antichevieromane.core.BaseActivity;
import it.onit.antichevieromane.fragments.ElementDetailFragment;

/**
 * An activity representing a single element detail screen. This activity is
 * only used on handset devices. On tablet-size devices, item details are
 * presented side-by-side with a list of items in a {@link ElementiActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link ElementDetailFragment}.
 */
public class ElementDetailActivity extends BaseActivity {
    /**
     * The fragment of this activity.
     */
    private ElementDetailFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elementi_detail);

        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The item id is passed on unchanged from the starting intent to the fragment's
            // arguments. If the intent carries no such extra, the fragment receives a null id.
            arguments.putString(ElementDetailFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(ElementDetailFragment.ARG_ITEM_ID));
            mFragment = new ElementDetailFragment();
            mFragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.elementi_detail_container, this.mFragment)
                    .commit();
        } else {
            // The framework has already re-added the saved fragment, so it is looked up by its
            // container. Adding a new one here would stack two detail fragments.
            this.mFragment = (ElementDetailFragment) getFragmentManager().findFragmentById(R.id.elementi_detail_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);
        // Lets the fragment add its own items to the menu just inflated. This relies on mFragment
        // having been set in onCreate, which always runs first.
        this.mFragment.onCreateOptionsMenu(menu, getMenuInflater());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must come after finish(). This left-in, right-out pair is the reverse of the pair used
        // when the list opens this screen.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, new Intent(this, ElementiActivity.class));
            // Same reverse animation as the Back key, so Up and Back look alike.
            overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
