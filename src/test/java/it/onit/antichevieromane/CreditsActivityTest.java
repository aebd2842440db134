/*
 * Builds CreditsActivity through its full start-up and checks the credits text and its font.
 */
package it.onit.antichevieromane;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.onit.antichevieromane.core.Contract;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

    @Test
    public void showsTheCreditsInTheAppFont() {
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        TextView credits = activity.findViewById(R.id.credits_text);
        assertTrue(credits.getText().toString().startsWith("Roman roads of Romagna"));
        // assertSame compares references, so the view must hold the exact object
        // Contract.getTypeface returns, not an equal one.
        assertSame(Contract.getTypeface(activity), credits.getTypeface());
    }
}
