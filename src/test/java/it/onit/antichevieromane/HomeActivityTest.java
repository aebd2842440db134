/*
 * Starts the launcher activity and checks its search box and language flag. It then taps every
 * tile, checking the label beside it and the screen it starts. Last, it measures a lone tile with
 * a label inside.
 */
package it.onit.antichevieromane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.onit.antichevieromane.view.LocaleView;
import it.onit.antichevieromane.view.RhombusClickableView;
import it.onit.app.common.activities.BarCodeScannerActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void eachTileStartsItsScreen() {
        // The manifest's launcher activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch intent must resolve to HomeActivity, so the manifest's launcher
        // entry is checked as well.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();

        assertTrue(home.findViewById(R.id.home_ricerca) instanceof SearchView);
        LocaleView flag = home.findViewById(R.id.home_locale);
        assertNotNull(flag.getDrawable());

        // Each row holds the tile's view id, the activity it should start, and its English label.
        Object[][] tiles = {
                {R.id.home_vie, ElementiActivity.class, "Roads"},
                {R.id.home_poi, ElementiActivity.class, "Places"},
                {R.id.home_mappa, MapsActivity.class, "Map"},
                {R.id.home_progresso, ProgressoActivity.class, "Progress"},
                {R.id.home_vicino, NearMeActivity.class, "Near me"},
                {R.id.home_qrcode, BarCodeScannerActivity.class, "QR code"},
                {R.id.home_credits, CreditsActivity.class, "Credits"},
        };
        for (Object[] tile : tiles) {
            RhombusClickableView view = home.findViewById((Integer) tile[0]);
            // The label is the second child of the tile's parent, not a view inside the tile.
            assertEquals(tile[2], ((TextView) ((ViewGroup) view.getParent()).getChildAt(1)).getText().toString());
            assertTrue(view.performClick());
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            if (tile[1] == ElementiActivity.class) {
                // The two list tiles both start ElementiActivity and differ only in passing their
                // own view id as KEY_START_PAGE.
                assertEquals(tile[0], started.getIntExtra(ElementiActivity.KEY_START_PAGE, -1));
            }
            // The started screen comes up as Android would bring it up.
            assertFalse(Robolectric.buildActivity((Class<? extends Activity>) tile[1], started).setup().get()
                    .isFinishing());
        }

        // A tile takes its share of the space and measures what it holds.
        RhombusClickableView tile = new RhombusClickableView(home);
        TextView label = new TextView(home);
        label.setText("Roads");
        tile.addView(label);
        tile.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // From an exact 1000 by 1000 spec the tile measures 710 by 640, not the full size, and it
        // measures its child label too.
        assertEquals(710, tile.getMeasuredWidth());
        assertEquals(640, tile.getMeasuredHeight());
        assertTrue(label.getMeasuredWidth() > 0);
    }
}
