/*
 * Drives ProgressoActivity under Robolectric and checks its timeline playback: the stack of images
 * in the frame, the year label, the strip of century items and the sounds played. Setup makes
 * every sound last 100 ms, counts each one and keeps every player's shadow, so tests can check how
 * many sounds played and how each player ended. Tests read the screen through small helpers that
 * look views up by id, and move queued work forward with Looping.idle and Looping.until. After
 * each test any running playback is stopped so it cannot carry into the next one.
 */
package it.onit.antichevieromane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import it.onit.app.common.timeline.TimeNode;
import it.onit.app.common.timeline.TimelineFragment;
import it.onit.app.common.timeline.TimelineScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProgressoActivityTest {
    /**
     * Incremented each time the media info provider is asked about a source, so it counts sounds
     * loaded: 5 for a full play, 0 for a silent drag.
     */
    private final AtomicInteger soundsPlayed = new AtomicInteger();
    /**
     * Shadows of the players created during a test, in creation order; the play test requires
     * every one to end in State.END.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Kept so a test can drive the lifecycle itself, as with pause and stop when leaving.
     */
    private ActivityController<ProgressoActivity> controller;
    private ProgressoActivity activity;

    @Before
    public void open() {
        // Each sound lasts 100 ms on Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            soundsPlayed.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(ProgressoActivity.class).setup().visible();
        activity = controller.get();
        // Lets work posted during setup run before the timeline fragment is looked up and given a
        // scroll time of 3000.
        Looping.idle();
        timeline().setFullScrollTime(3000);
    }

    /** Ends a playback still running, so that it does not go on into the next test. */
    @After
    public void stopPlayback() {
        // Queued steps run first, so stop() acts on the playback's latest state.
        Looping.idle();
        timeline().stop();
    }

    private TimelineFragment timeline() {
        // Looked up through the platform FragmentManager by its container id; the cast fails if
        // another fragment type sits there.
        return (TimelineFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_streets_grow_flow_timeline);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The image on top: the last visible one of the stack. */
    private int shownImage() {
        FrameLayout frame = activity.findViewById(R.id.fragment_streets_grow_flow_frame);
        // Stays -1 when no child is visible. For example, with children 0 to 4 and only 0 and 2
        // visible, the loop ends with 2.
        int shown = -1;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown = i;
            }
        }
        return shown;
    }

    private String year() {
        return ((TextView) activity.findViewById(R.id.timeline_year)).getText().toString();
    }

    @Test
    public void opensOnTheFirstImageWithTheIntroduction() {
        assertEquals(0, shownImage());
        assertEquals(View.VISIBLE, visibility(R.id.fragment_streets_grow_flow_introduction_text));
        assertEquals(View.VISIBLE, visibility(R.id.fragment_streets_grow_flow_play_icon));
        assertEquals(View.INVISIBLE, visibility(R.id.fragment_streets_grow_flow_stop_icon));
        LinearLayout strip = activity.findViewById(R.id.timeline_container);
        // The strip holds 11 century items; item 4, III AC, is selected at full alpha and its
        // neighbour 3 is dimmed to 0.5.
        assertEquals(11, strip.getChildCount());
        // III AC, the first active century, is the selected one.
        assertEquals("III AC", ((TextView) strip.getChildAt(4).findViewById(R.id.timeline_item_text)).getText());
        assertEquals(1f, strip.getChildAt(4).findViewById(R.id.timeline_item_image).getAlpha(), 0f);
        assertEquals(0.5f, strip.getChildAt(3).findViewById(R.id.timeline_item_image).getAlpha(), 0f);
    }

    @Test
    public void playShowsEachYearsImagesAndATapStopsIt() {
        View frame = activity.findViewById(R.id.fragment_streets_grow_flow_frame);
        // A click on the frame starts playback, so the stop icon shows at once.
        frame.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.fragment_streets_grow_flow_stop_icon));
        List<Integer> shown = new ArrayList<>();
        List<String> years = new ArrayList<>();
        // Records the top image and the year each time the top image changes, until image 4, the
        // last of five, is on top. The != compares an unboxed int with an int, so it compares
        // values.
        Looping.until(() -> {
            if (shown.isEmpty() || shown.get(shown.size() - 1) != shownImage()) {
                shown.add(shownImage());
                years.add(year());
            }
            return shownImage() == 4;
        });
        // The images come in the order of their years, each set with its sounds: Ariminum, Flaminia,
        // Emilia and Flaminia minor (one year, one after the other), Popilia.
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.toString(), shown.get(i) > shown.get(i - 1));
        }
        assertEquals(5, soundsPlayed.get());
        // The year label must have moved between the first and the last recorded image.
        assertTrue(years.toString(), !years.get(0).equals(years.get(years.size() - 1)));
        assertEquals(View.GONE, visibility(R.id.fragment_streets_grow_flow_introduction_text));
        assertEquals(View.INVISIBLE, visibility(R.id.fragment_streets_grow_flow_play_icon));

        // Played again from the end and stopped by a tap.
        frame.performClick();
        frame.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.fragment_streets_grow_flow_play_icon));
        // Each sound's player is let go once the next one starts or playback stops.
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void theStripPlaysToItsEndWithoutAPlayerListener() {
        TimelineScrollView strip = activity.findViewById(R.id.timeline_scroll);
        // With the listener removed, play(300) must still run the strip to its end, where the year
        // reads "0". The extra idle checks that it stays there.
        strip.setScrollPlayListener(null);
        strip.play(300);
        Looping.until(() -> year().equals("0"));
        Looping.idle();
        assertEquals("0", year());
    }

    /** A tap on the image, once playback has really begun to move the strip. */
    private void playAndWaitForTheStrip(TimelineScrollView strip) {
        // Taken before the click; the wait ends only once the strip has moved, so a later stop
        // really interrupts movement.
        int from = strip.getScrollX();
        activity.findViewById(R.id.fragment_streets_grow_flow_frame).performClick();
        Looping.until(() -> strip.getScrollX() > from);
    }

    @Test
    public void aTouchOnTheStripOrLeavingStopsPlayback() {
        TimelineScrollView strip = activity.findViewById(R.id.timeline_scroll);
        playAndWaitForTheStrip(strip);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN at (10, 10) with equal down and event times and no meta state.
        strip.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Looping.idle();
        // Steps already on their way may still land; then the strip stays.
        int stoppedAt = strip.getScrollX();
        Looping.idle();
        assertEquals(stoppedAt, strip.getScrollX());

        playAndWaitForTheStrip(strip);
        // Leaving is pause then stop; the play icon must be back before any further idling.
        controller.pause().stop();
        assertEquals(View.VISIBLE, visibility(R.id.fragment_streets_grow_flow_play_icon));
        Looping.idle();
        stoppedAt = strip.getScrollX();
        Looping.idle();
        assertEquals(stoppedAt, strip.getScrollX());
    }

    @Test
    public void draggingShowsTheImageOfTheLastNodePassedSilently() {
        TimelineScrollView strip = activity.findViewById(R.id.timeline_scroll);
        // The resting scroll position is the strip's start. 72 px on from it is half the strip,
        // and a fraction of 0.5 on the 300-year span reads 150 AC.
        int min = strip.getScrollX();
        // Half the strip: between the Emilia node (0.377) and the Popilia one (0.56).
        strip.scrollTo(min + 72, 0);
        long now = SystemClock.uptimeMillis();
        // An ACTION_MOVE makes the fragment treat the new position as a drag.
        strip.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        Looping.idle();
        assertEquals("150 AC", year());
        // The last image of the pair, straight away and without sound.
        assertEquals(3, shownImage());
        assertEquals(0, soundsPlayed.get());
    }

    @Test
    public void yearLabelAndNodeFractionRules() {
        TimelineFragment timeline = timeline();
        // onScrolling's second argument is the fraction of the span: 0 gives "300 AC", 0.5 gives
        // "150 AC", 1 gives "0", and 1.01 counts past the end, 0.01 × 300 = 3 years, giving "3
        // DC".
        timeline.onScrolling(0, 0);
        assertEquals("300 AC", year());
        timeline.onScrolling(0, 0.5);
        assertEquals("150 AC", year());
        timeline.onScrolling(0, 1);
        assertEquals("0", year());
        timeline.onScrolling(0, 1.01);
        assertEquals("3 DC", year());
        // The fraction is (time - start) / (end - start): (-187 + 300) / (0 + 300) = 113/300. With
        // (0, 100, -10) it is -10 / 100 = -0.1, so a node before the start is not clamped.
        assertEquals(113 / 300.0, new TimeNode(-300, 0, -187, null).getTimeFraction(), 1e-12);
        assertEquals(-0.1, new TimeNode(0, 100, -10, null).getTimeFraction(), 1e-12);
    }
}
