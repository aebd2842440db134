package it.onit.antichevieromane;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.android.internal.view.menu.MenuItemImpl;

import java.util.function.BooleanSupplier;

/**
 * Loaders and background work deliver on the main looper: run it until the result is there.
 */
final class Looping {

    /**
     * This polls up to 2000 times, 10 ms apart, about 20 s, then fails with "timed out".
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            sleep();
            // The sleep lets background threads finish before the main looper delivers their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity's options menu, made as the action bar makes it. */
    static Menu optionsMenu(Activity activity) {
        // A PopupMenu's Menu is a real platform menu, which tap() relies on.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** A tap on a menu item, as the action bar delivers it. */
    static boolean tap(MenuItem item) {
        // The cast only works for platform items such as those from optionsMenu.
        return ((MenuItemImpl) item).invoke();
    }

    /**
     * This runs 20 rounds, about 200 ms, for steps with no condition to wait on.
     */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
