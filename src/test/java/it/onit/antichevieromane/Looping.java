package it.onit.antichevieromane;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

/**
 * Loaders and background work deliver on the main looper: run it until the result is there.
 */
final class Looping {

    static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The activity's options menu, made as the action bar makes it. */
    static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void idle() {
        until(() -> true);
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
