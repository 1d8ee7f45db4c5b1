/*
 * Drives the three-page swiped intro and its features copy from the menu, releasing the scroll at
 * set page fractions and reading which dot is red. Each screen is its own touch listener: it reads
 * the direction of the last moves and snaps on ACTION_UP. From a first run, Start clears firstTime
 * and goes to the menu; from the menu, it opens the menu as a new, cleared task.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.junit.Test;

/** The three swiped pages, their dots and their button. */
public class IntroTest extends Phone {

    @Test
    public void theIntroOfAFirstRunSnapsToThePageAndItsButtonEndsTheFirstRun() throws Exception {
        Activity splash = launch();
        answerPrompt(splash, true);
        // Time is moved on so the splash can hand over to the intro.
        idleFor(700);
        Activity intro = next(splash);
        assertEquals(1, redDot(intro));

        // After a forward swipe, a release at 1.3 page widths snaps to the third page.
        release(intro, 1.3f, -1);
        assertEquals(3, redDot(intro));

        // Start clears firstTime, opens the menu and finishes the intro.
        tap(intro, "Start");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstTime", true));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void howItWorksFromTheMenuOpensTheMenuAsANewTask() throws Exception {
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        tap(menu, "How it works");
        Activity features = next(menu);
        assertTrue(texts(features).contains("Welcome"));
        // With no swipe, 0.7 page widths is nearest the second page.
        release(features, 0.7f, 0);
        assertEquals(2, redDot(features));

        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no others.
        tap(features, "Start");
        Intent intent = shadowOf(features).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void aReleaseSnapsToAWholePage() throws Exception {
        for (Class<?> screen : new Class<?>[]{IntroActivity.class, FeaturesActivity.class}) {
            Activity pages = open(new Intent(app, screen));
            // Still: 0.4 rounds to page 1 and 1.6 to page 3. Swiped back from 1.2 gives page 2,
            // the page begun. Swiped on from 0.2 gives page 2, the next page. Swiped on at exactly
            // 1.0 gives page 2, the page already shown.
            release(pages, 0.4f, 0);
            assertEquals("still: the nearest page", 1, redDot(pages));
            release(pages, 1.6f, 0);
            assertEquals(3, redDot(pages));
            release(pages, 1.2f, 1);
            assertEquals("swiped back: the page begun", 2, redDot(pages));
            release(pages, 0.2f, -1);
            assertEquals("swiped on: the next page", 2, redDot(pages));
            release(pages, 1.0f, -1);
            assertEquals("on a page: that page", 2, redDot(pages));
        }
    }

    /** Lets go of the pages scrolled to the given page fraction after a swipe (-1 on, 1 back, 0 none). */
    private static void release(Activity screen, float page, int direction) {
        HorizontalScrollView scroll = screen.findViewById(R.id.scroll);
        // The screen itself handles the scroll's touches, so its listener is called directly.
        View.OnTouchListener pages = (View.OnTouchListener) screen;
        long time = SystemClock.uptimeMillis();
        pages.onTouch(scroll, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 100, 0));
        if (direction != 0) {
            // Two moves, x from 200 to 100 when swiping on and from 100 to 200 when swiping back;
            // the batched points give each move some history.
            for (float x : direction < 0 ? new float[]{200, 100} : new float[]{100, 200}) {
                MotionEvent move = MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 100, 0);
                move.addBatch(time, x, 100, 1, 1, 0);
                move.addBatch(time, x, 100, 1, 1, 0);
                pages.onTouch(scroll, move);
            }
        }
        // The scroll position is set directly as fraction times width, so 1.3 puts it 30% into the
        // second page.
        scroll.scrollTo((int) (page * scroll.getWidth()), 0);
        // The release must be consumed, which is when the screen snaps.
        assertTrue(pages.onTouch(scroll, MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 150, 100, 0)));
    }

    /** Which of the three dots is red. */
    private static int redDot(Activity screen) {
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = screen.findViewById(dots[i]);
            // Dots are numbered from 1, so a red dot2 gives 2.
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.circle_red) {
                return i + 1;
            }
        }
        // 0 when no dot is red.
        return 0;
    }
}
