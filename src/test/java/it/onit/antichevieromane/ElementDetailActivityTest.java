/*
 * Drives ElementDetailActivity from an item_id extra and checks what each kind of element shows. A
 * place gets its street as a link and a directions menu item. A street gets its places, its image
 * and clickable description links. An unknown id shows nothing. The helpers open the screen and
 * wait for the loaded data before any view is read.
 */
package it.onit.antichevieromane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import it.onit.antichevieromane.core.DBContract;

@RunWith(RobolectricTestRunner.class)
public class ElementDetailActivityTest {

    /**
     * Waits with Looping.until for the link list to fill, because the data arrives on the main
     * looper after setup; an element with no links would time out here.
     */
    static ElementDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElementDetailActivity.class).putExtra("item_id", id);
        ElementDetailActivity activity = Robolectric.buildActivity(ElementDetailActivity.class, intent).setup().get();
        Looping.until(() -> ((LinearLayout) activity.findViewById(R.id.element_detail_link_list)).getChildCount() > 0);
        return activity;
    }

    static String text(ElementDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAPlaceWithItsStreetAndNavigatesToIt() {
        // For a place, the English name becomes both the title and the name field; with no IMAGE
        // value the image view is GONE.
        ElementDetailActivity activity = open("ponte-tiberio");
        assertEquals("Bridge of Tiberius", activity.getTitle().toString());
        assertEquals("Bridge of Tiberius", text(activity, R.id.element_detail_name));
        assertTrue(text(activity, R.id.element_detail_description).startsWith("Istrian stone bridge"));
        assertEquals(View.GONE, activity.findViewById(R.id.element_detail_image).getVisibility());

        LinearLayout links = activity.findViewById(R.id.element_detail_link_list);
        // Exactly one link, the street the place lies on; clicking it starts another
        // ElementDetailActivity for that street's id.
        assertEquals(1, links.getChildCount());
        assertEquals("Aemilian Way", ((TextView) links.getChildAt(0).findViewById(R.id.element_name)).getText().toString());
        links.getChildAt(0).performClick();
        Intent street = shadowOf(activity).getNextStartedActivity();
        assertEquals(ElementDetailActivity.class.getName(), street.getComponent().getClassName());
        assertEquals("via-emilia", street.getStringExtra("item_id"));

        // The menu is rebuilt with Looping.optionsMenu; nav_to is shown for a place, and tapping
        // it starts a VIEW intent with map directions.
        MenuItem navTo = Looping.optionsMenu(activity).findItem(R.id.nav_to);
        assertTrue(navTo.isVisible());
        assertTrue(Looping.tap(navTo));
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination begins with the bridge's coordinates; MapsActivityTest builds the same
        // longitude as 12 + (33 + 49/60)/60 ≈ 12.563611.
        assertTrue(directions.getDataString().startsWith("http://maps.google.com/maps?daddr=44.0625,12.56361"));
    }

    @Test
    @Config(qualifiers = "it")
    public void showsAStreetWithItsPlacesAndImage() {
        // Gives the street an IMAGE value through the content resolver before opening it; only the
        // image view's visibility is checked, not any picture.
        ContentValues image = new ContentValues();
        image.put("IMAGE", "http://127.0.0.1:9/popilia.png");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(DBContract.getContentIdUri("via-popilia"), image, null, null);
        ElementDetailActivity activity = open("via-popilia");
        assertEquals("Via Popilia", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.element_detail_image).getVisibility());
        LinearLayout links = activity.findViewById(R.id.element_detail_link_list);
        assertEquals(1, links.getChildCount());
        assertEquals("Ravenna", ((TextView) links.getChildAt(0).findViewById(R.id.element_name)).getText().toString());
        // A street has no nav_to item.
        assertFalse(Looping.optionsMenu(activity).findItem(R.id.nav_to).isVisible());

        // The Via Emilia description carries a URL span and a LinkMovementMethod, so its link can
        // be tapped; its four links match the four places ElementiActivityTest lists on that road.
        activity = open("via-emilia");
        TextView description = activity.findViewById(R.id.element_detail_description);
        URLSpan[] urls = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        assertEquals("https://it.wikipedia.org/wiki/Via_Emilia", urls[0].getURL());
        assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.element_detail_link_list)).getChildCount());
    }

    @Test
    public void anIdWithNoRowShowsNothing() {
        // Built by hand instead of with open, whose wait for links would time out; Looping.idle
        // runs a fixed 20 rounds instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElementDetailActivity.class).putExtra("item_id", "mutina");
        ElementDetailActivity activity = Robolectric.buildActivity(ElementDetailActivity.class, intent).setup().get();
        Looping.idle();
        assertEquals("", text(activity, R.id.element_detail_name));
        assertFalse(Looping.optionsMenu(activity).findItem(R.id.nav_to).isVisible());
    }

    @Test
    public void upAndBackLeaveWithTheSlideAnimation() {
        ElementDetailActivity activity = open("via-emilia");
        ShadowActivity shadow = shadowOf(activity);
        // Up through the home item and back both leave with the slide pair: enter_left going in,
        // exit_right going out, and back finishes the activity.
        shadow.clickMenuItem(android.R.id.home);
        assertEquals(R.anim.enter_left, shadow.getPendingTransitionEnterAnimationResourceId());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.exit_right, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
