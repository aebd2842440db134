package it.onit.antichevieromane;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import it.onit.antichevieromane.core.BaseActivity;
import it.onit.antichevieromane.core.Contract;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.fragments.ElementDetailFragment;
import it.onit.antichevieromane.fragments.ElementiFragment;
import it.onit.antichevieromane.fragments.IFilterFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * An activity representing a list of elementi. When activity runs on a
 * tablet-size device, the activity presents a two-pane layout. The list of
 * elementi is always shown on the "home screen". When a list item is selected,
 * the activity presents the selected item's detail.
 * <p>
 * This activity also implements the required {@link ElementiFragment.Callbacks}
 * interface to listen for item selections.
 */
public class ElementiActivity extends BaseActivity implements ActionBar.TabListener,
        ElementiFragment.Callbacks,
        SearchView.OnQueryTextListener {
    /**
     * Chiave da usare per stabilire da quale suita debba iniziare il pager.
     */
    public static String KEY_START_PAGE = "it.onit.antichevieromane.ElementiActivity.KEY_START_PAGE";
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v13.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    /**
     * Lista dei fragment caricati.
     */
    private ArrayList<IFilterFragment> mFragments;
    /**
     * Vista per la ricerca.
     */
    private SearchView mSearchView;
    /**
     * Query di ricerca provata da non applicare direttamente perché il dato non
     * e ancora arrivato.
     */
    private String mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the page fragments that receive search text. The adapter adds each page to
        // this list when it makes or restores it.
        this.mFragments = new ArrayList<>(4);
        setContentView(R.layout.activity_elementi_list);
        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (findViewById(R.id.elementi_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts. If this view is present, then the
            // activity should be in two-pane mode.
            this.mTwoPane = true;
        }
        // Set up the action bar.
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        this.mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager(), this);
        // Set up the ViewPager with the sections adapter.
        this.mViewPager = (ViewPager) findViewById(R.id.elementi_pager);
        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
        // Swiping selects the matching tab here, and onTabSelected moves the pager when a tab is
        // picked. Each direction keeps the other in step.
        this.mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between different app sections, select the corresponding tab.
                // We can also use ActionBar.Tab#select() to do this if we have a reference to the
                // Tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });
        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < this.mSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(actionBar.newTab()
                    .setText(this.mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
        // Seleziona la pagina di partenza.
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The query cannot be applied yet because neither the pages nor the search view exist.
            // It is kept here and handed to every new page in getItem. It is also written into the
            // search box in onCreateOptionsMenu.
            this.mQuery = intent.getStringExtra(SearchManager.QUERY);
            //Se eseguo una query cerco tra i luoghi interessanti.
            this.mViewPager.setCurrentItem(mSectionsPagerAdapter.getSectionIndexByViewID(R.id.home_poi));
        } else {
            // KEY_START_PAGE carries a view id from the home screen, not a page index.
            // getSectionIndexByViewID maps R.id.home_poi to page 1. Every other value goes to page
            // 0, including the default 0.
            this.mViewPager.setCurrentItem(mSectionsPagerAdapter.getSectionIndexByViewID(intent.getIntExtra(
                    KEY_START_PAGE,
                    0)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.elementi, menu);
        // Recupera la actionProvider per la ricerca.
        this.mSearchView = (SearchView) menu.findItem(R.id.list_ricerca).getActionView();
        // Imposta la searchView.
        this.mSearchView.setIconifiedByDefault(true);
        this.mSearchView.setFocusable(false);
        this.mSearchView.setSubmitButtonEnabled(false);
        this.mSearchView.setOnQueryTextListener(this);
        // Get the text box from the search view.
        int searchSrcTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text",
                null,
                null);
        TextView textView = (TextView) mSearchView.findViewById(searchSrcTextId);
        // Apply a pending query, if any.
        if (this.mQuery != null && !this.mQuery.isEmpty()) {
            // Expands the search view before filling it so the pending query is visible. Passing
            // false puts the text in without submitting it.
            this.mSearchView.setIconified(false);
            this.mSearchView.setQuery(this.mQuery, false);
        }
        // Set the text colour of the query box.
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.text));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        // The settings item is consumed here with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        this.mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onItemSelected(String id) {
        // An INVALID_ID selection is ignored in both layouts.
        if (!id.equals(ElementiFragment.INVALID_ID)) {
            if (this.mTwoPane) {
                // In two-pane mode, show the detail view in this activity by
                // adding or replacing the detail fragment using a
                // fragment transaction.
                Bundle arguments = new Bundle();
                arguments.putString(ElementDetailFragment.ARG_ITEM_ID,
                        id);
                ElementDetailFragment fragment = new ElementDetailFragment();
                fragment.setArguments(arguments);
                // replace, not add, so the container never holds more than one detail fragment.
                getFragmentManager().beginTransaction()
                        .replace(R.id.elementi_detail_container, fragment)
                        .commit();
            } else {
                // In single-pane mode, simply start the detail activity
                // for the selected item ID.
                Intent detailIntent = new Intent(this,
                        ElementDetailActivity.class);
                detailIntent.putExtra(ElementDetailFragment.ARG_ITEM_ID,
                        id);
                startActivity(detailIntent);
                // This right-in, left-out pair is undone by the reverse pair in
                // ElementDetailActivity.
                overridePendingTransition(R.anim.enter_right, R.anim.exit_left);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Chiude la tastiera.
        mSearchView.setFocusable(false);
        // Returning false leaves the default submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Inoltra il cambiamento sui fragment caricati.
        for (IFilterFragment filterFragment : this.mFragments) {
            // Each new query is forwarded to every loaded page. This check skips null entries in
            // the list.
            if (filterFragment != null) {
                filterFragment.newFilter(s);
            }
        }
        return false;
    }
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Only the first two sections are paged and tabbed. The cases for positions 2 and 3 in
         * getItem and getPageTitle are reached only if this value is raised.
         */
        private int size = 2;
        private Context context;

        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        /**
         * Turns a home-screen view id into a page index. For example, R.id.home_poi gives 1 and
         * any other id gives 0.
         */
        public int getSectionIndexByViewID(int id) {
            int result = 0;
            switch (id) {
                case R.id.home_poi:
                    result = 1;
                    break;
                default:
                    result = 0;
            }
            return result;
        }

        @Override
        public Fragment getItem(int position) {
            String type;
            switch (position) {
                case 0:
                    type = DBContract.Street.IDENTIFIER;
                    break;
                case 1:
                    type = DBContract.POI.IDENTIFIER;
                    break;
                case 2:
                    type = DBContract.BuildingTechniques.IDENTIFIER;
                    break;
                case 3:
                    type = DBContract.NaturalElement.IDENTIFIER;
                    break;
                default:
                    // Any position above 3 throws.
                    throw new UnsupportedOperationException("Cercata una categoria non implementata");
            }
            // Each new page starts with the pending query, so a search started from the home
            // screen filters the list on its first load. mQuery is null when the screen was not
            // opened by a search.
            ElementiFragment fragment = ElementiFragment.newInstance(type, mQuery);
            mFragments.add(fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored with the activity is not made again by getItem, but it filters too.
            Object fragment = super.instantiateItem(container, position);
            // getItem has already registered pages it made, so the contains check prevents a
            // second entry. The cast requires every page to implement IFilterFragment.
            if (!mFragments.contains(fragment)) {
                mFragments.add((IFilterFragment) fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return this.size;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            SpannableString spanString = null;
            switch (position) {
                case 0:
                    String tmpStr = getString(R.string.home_vie).toUpperCase(l);
                    // The leading space is a placeholder. The icon span over range 0 to 1 draws
                    // over it.
                    spanString = SpannableString.valueOf(" " + tmpStr);
                    //Setta l'icona di stato.
                    Drawable d = getResources().getDrawable(R.drawable.ic_routes);
                    // This icon is drawn at a fixed 30 by 40 pixels, while the page 1 icon keeps
                    // its intrinsic size.
                    d.setBounds(0, 0, 30, 40);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 1:
                    tmpStr = getString(R.string.home_poi).toUpperCase(l);
                    //Imposta il valore.
                    spanString = SpannableString.valueOf(" " + tmpStr);
                    // This span covers the whole title, icon position included.
                    spanString.setSpan(Contract.getTypeface(this.context), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    //Imposta l'icona di stato.
                    d = getResources().getDrawable(R.drawable.ic_poi);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 2:
                    spanString = SpannableString.valueOf(getString(R.string.home_paesaggio).toUpperCase(l));
                    break;
                case 3:
                    spanString = SpannableString.valueOf(getString(R.string.home_tecniche).toUpperCase(l));
                    break;
            }
            // Positions above 3 return null.
            return spanString;
        }
    }
}
