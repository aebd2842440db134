/*
 * Checks the home screen's language picker and the restart that a saved language causes in other
 * activities, using Robolectric's shadows for dialogs and started activities. Choosing a language
 * sets the default Locale, finishes the activity and starts it again. An activity started while
 * the saved language differs from the current one restarts once. Locale.getDefault is shared by
 * the whole JVM, so the tests read it after each step.
 */
package it.onit.antichevieromane.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.onit.antichevieromane.ElementiActivity;
import it.onit.antichevieromane.HomeActivity;
import it.onit.antichevieromane.R;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleViewTest {

    private static String label(HomeActivity home, int tile) {
        // A tile's label is the second child, index 1, of the tile's parent.
        return ((TextView) ((android.view.ViewGroup) home.findViewById(tile).getParent()).getChildAt(1)).getText().toString();
    }

    private static AlertDialog tapFlag(HomeActivity home) {
        home.findViewById(R.id.home_locale).performClick();
        // The picker is the latest dialog ShadowAlertDialog has recorded.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void choosingALanguageRestartsHomeInIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = tapFlag(home);
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals("EN - English", items.getItem(0));
        assertEquals("IT - Italiano", items.getItem(1));

        // Item 1 is "IT - Italiano".
        shadowOf(dialog).clickOnItem(1);
        assertEquals("it", Locale.getDefault().getLanguage());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        HomeActivity italian = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertFalse(italian.isFinishing());
        assertEquals("Strade", label(italian, R.id.home_vie));
        // Compares the resource ids the drawables were created from, so the flag shown must be
        // ic_b_it.
        assertEquals(shadowOf(italian.getDrawable(R.drawable.ic_b_it)).getCreatedFromResId(),
                shadowOf(((LocaleView) italian.findViewById(R.id.home_locale)).getDrawable()).getCreatedFromResId());

        // Cancel changes nothing.
        tapFlag(italian).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(italian.isFinishing());
        assertNull(shadowOf(italian).getNextStartedActivity());
        assertEquals("it", Locale.getDefault().getLanguage());
    }

    @Test
    public void everyStartAppliesTheSavedLanguageOnce() {
        // The saved language is written straight into the default preferences under the view's
        // key.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("it.onit.view.PREFERENCE_LOCALE", "it").commit();
        ElementiActivity english = Robolectric.buildActivity(ElementiActivity.class).setup().get();
        assertEquals("it", Locale.getDefault().getLanguage());
        assertTrue(english.isFinishing());
        Intent restart = shadowOf(english).getNextStartedActivity();
        assertEquals(ElementiActivity.class.getName(), restart.getComponent().getClassName());

        // The saved language is now the current one: no further restart.
        ElementiActivity italian = Robolectric.buildActivity(ElementiActivity.class, restart).setup().get();
        assertFalse(italian.isFinishing());
        assertNull(shadowOf(italian).getNextStartedActivity());
        // The first tab's text is trimmed before the comparison.
        assertEquals("STRADE", italian.getActionBar().getTabAt(0).getText().toString().trim());
    }
}
