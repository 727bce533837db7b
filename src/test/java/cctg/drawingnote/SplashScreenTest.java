/*
 * Robolectric tests of the splash screen's timing, measured against the wall clock by polling with
 * real sleeps. untilDrawingScreen waits up to ten seconds for an activity to be started, then
 * checks that the splash is finishing and that the started intent resolves to DrawingNote. One
 * test expects the normal two-second delay; the other expects a touch to cut it short.
 */
package cctg.drawingnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
    /** Milliseconds until the splash starts the next screen, which must be the drawing screen. */
    private static long untilDrawingScreen(SplashScreen splash, long started) throws Exception
    {
        // Polls every 10 ms; the ten-second cap stops a splash that never moves on from hanging
        // the test.
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() - started < 10000)
        {
            Thread.sleep(10);
        }
        // Elapsed time counts from the caller's mark, not from the start of this method.
        long waited = System.currentTimeMillis() - started;
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Resolved through the package manager, so an intent given by action rather than class
        // also passes.
        assertEquals(DrawingNote.class.getName(),
                splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return waited;
    }

    @Test
    public void startsTheDrawingScreenAfterTwoSeconds() throws Exception
    {
        // The mark is taken before setup, so the waited time includes creating the activity.
        long started = System.currentTimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(shadowOf(splash).getContentView());
        assertTrue(untilDrawingScreen(splash, started) >= 2000);
    }

    @Test
    public void aTouchStartsTheDrawingScreenAtOnce() throws Exception
    {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        long touched = System.currentTimeMillis();
        // A touch right after setup must bring up the next screen within 1000 ms, well short of
        // the two-second delay.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(untilDrawingScreen(splash, touched) < 1000);
    }
}
