/*
 * Exercises the street and place tabs of ElementiActivity. It covers the start page, row order and
 * language, tab switching, search from an intent and from the action-bar box, search after the
 * screen is recreated, and the slide animations on leaving. A list is found by the section type
 * its fragment carries as an argument. Rows are read back as the texts the adapter draws, joined
 * with " | ".
 */
package it.onit.antichevieromane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import it.onit.antichevieromane.fragments.ElementiFragment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElementiActivityTest {
    /**
     * Section types in the same comma-joined form as Elemento.getTipo, matched against each
     * fragment's argument.
     */
    static final String STREETS = "ELEMENT,STREET";
    static final String POIS = "ELEMENT,GEO,THEMED,POI";

    /**
     * visible() attaches the window; Looping.idle then runs 20 main-looper rounds so the loaders
     * can deliver.
     */
    static ElementiActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ElementiActivity.class);
        ElementiActivity activity = Robolectric.buildActivity(ElementiActivity.class, intent).setup().visible().get();
        Looping.idle();
        return activity;
    }

    /**
     * Only fragments already added are searched, so asking for a tab that has not been loaded
     * fails with an AssertionError.
     */
    static ListView list(ElementiActivity activity, String type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString(
                    "it.onit.antichevieromane.ElementiActivity.ElementiFragment.arg_section_type"))) {
                return ((ElementiFragment) f).getListView();
            }
        }
        throw new AssertionError("no list for " + type);
    }

    /** Each row as shown: its texts joined with " | ". */
    static List<String> rows(ListView list) {
        // Polls until the adapter exists and holds a cursor, so rows are never read from a list
        // that is still loading.
        Looping.until(() -> list.getAdapter() != null && ((android.widget.CursorAdapter) list.getAdapter()).getCursor() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            // Views a row lacks are skipped, so a street row reads as its name alone and the
            // empty-result row as its message.
            for (int id : new int[]{R.id.elemento_elementi_nome, R.id.elemento_elementi_tema_text, R.id.elemento_elementi_strada}) {
                TextView view = row.findViewById(id);
                if (view != null) {
                    text.append(text.length() > 0 ? " | " : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void browsesTheTabsAndOpensARow() {
        // The start page is given as the home tile's view id; R.id.home_poi selects tab 1, the
        // places.
        ElementiActivity activity = start(new Intent().putExtra(ElementiActivity.KEY_START_PAGE, R.id.home_poi));
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
        // Each tab title is its icon, in place of the leading space, and its whole label.
        assertEquals(" PLACES", activity.getActionBar().getTabAt(1).getText().toString());
        // Rows read name | theme | street; in Italian order the Bridge of Tiberius, Ponte di
        // Tiberio, sorts after Forum Popilii.
        ListView pois = list(activity, POIS);
        // English rows, in the order of the Italian names.
        assertEquals(List.of("Arch of Augustus | Arch | Flaminian Way", "Faventia | Road town | Aemilian Way",
                "Forum Popilii | Road town | Aemilian Way", "Bridge of Tiberius | Bridge | Aemilian Way",
                "Roman bridge of Savignano | Bridge | Aemilian Way", "Ravenna | Road town | Popilian Way"), rows(pois));

        // Choosing the first tab shows the streets.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(0));
        // Selecting a tab also moves the ViewPager to the matching page.
        assertEquals(0, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.elementi_pager)).getCurrentItem());
        ListView streets = list(activity, STREETS);
        assertEquals(List.of("Aemilian Way", "Flaminian Way", "Popilian Way"), rows(streets));

        // Choosing a row opens its detail.
        streets.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ElementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("via-flaminia", detail.getStringExtra("item_id"));
    }

    @Test
    @Config(qualifiers = "it")
    public void searchesInItalianAndTheEmptyRowOpensNothing() {
        // A search intent opens on the places tab, with its QUERY already filtering the list, here
        // in Italian.
        ElementiActivity activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ponte"));
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
        assertEquals(List.of("Ponte di Tiberio | Ponte | Via Emilia", "Ponte romano di Savignano | Ponte | Via Emilia"),
                rows(list(activity, POIS)));

        // Typing in the list's search box filters every loaded tab.
        SearchView search = (SearchView) Looping.optionsMenu(activity).findItem(R.id.list_ricerca).getActionView();
        // With submit false the list still filters as the text changes.
        search.setQuery("emilia", false);
        Looping.idle();
        assertEquals(List.of("Via Emilia"), rows(list(activity, STREETS)));
        // A tab with no match shows a single message row naming the tab; the click below on that
        // row starts nothing.
        assertEquals(List.of("Nessun elemento in Luoghi per questa ricerca"), rows(list(activity, POIS)));

        list(activity, POIS).performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchesEnglishNames() {
        // In the default English locale the English names match, so the same two bridges come up
        // as for ponte in Italian.
        ElementiActivity activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bridge"));
        assertEquals(List.of("Bridge of Tiberius | Bridge | Aemilian Way", "Roman bridge of Savignano | Bridge | Aemilian Way"),
                rows(list(activity, POIS)));
    }

    @Test
    public void searchStillFiltersOnceTheScreenIsRecreated() {
        ActivityController<ElementiActivity> controller = Robolectric.buildActivity(ElementiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ElementiActivity.class)).setup().visible();
        Looping.idle();
        // recreate() returns a new instance, so the menu and lists are read from it; its search
        // box must reach the rebuilt fragments.
        ElementiActivity activity = controller.recreate().get();
        Looping.idle();
        ((SearchView) Looping.optionsMenu(activity).findItem(R.id.list_ricerca).getActionView()).setQuery("emilia", false);
        Looping.idle();
        assertEquals(List.of("Aemilian Way"), rows(list(activity, STREETS)));
    }

    @Test
    public void upAndBackLeaveWithTheSlideAnimation() {
        // An empty intent is enough to start the screen; up and back give the same slide pair as
        // the detail screen.
        ElementiActivity activity = start(new Intent());
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(android.R.id.home);
        assertEquals(R.anim.enter_left, shadow.getPendingTransitionEnterAnimationResourceId());
        activity.onBackPressed();
        assertEquals(true, activity.isFinishing());
        assertEquals(R.anim.exit_right, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
