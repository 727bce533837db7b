package cctg.drawingnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Steps that the tests share: drive the drawing screen as a user does and read what it shows.
 */
class TestSupport
{
    /** A stroke from (50, 50) to (150, 50): STROKE is on it, AWAY is not. */
    static final int[] STROKE = {100, 50};
    static final int[] AWAY = {100, 150};

    static DrawingNote.DrawingPanel panel(DrawingNote activity)
    {
        return (DrawingNote.DrawingPanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void touch(DrawingNote activity, int action, float x, float y)
    {
        panel(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void drawStroke(DrawingNote activity)
    {
        touch(activity, MotionEvent.ACTION_DOWN, 50, 50);
        touch(activity, MotionEvent.ACTION_MOVE, 100, 50);
        touch(activity, MotionEvent.ACTION_UP, 150, 50);
    }

    /** What the panel shows, drawn by its own drawCanvas. */
    static Bitmap render(DrawingNote activity)
    {
        DrawingNote.DrawingPanel panel = panel(activity);
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.drawCanvas(new Canvas(bitmap));
        return bitmap;
    }

    static int pixel(Bitmap bitmap, int[] at)
    {
        return bitmap.getPixel(at[0], at[1]);
    }

    /** Starts the screen that the activity asked for with the given request code. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type, int requestCode)
    {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands the result of a finished screen back to the drawing screen, as the system does. */
    static void returnResult(Activity finished, DrawingNote to, int requestCode)
    {
        shadowOf(to).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Waits until the PNGs handed to AsyncTask's serial executor are written. */
    static void waitForSaves() throws Exception
    {
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
    }
}
