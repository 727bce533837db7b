/*
 * Robolectric test of the pen options screen. start builds the screen with the five extras it
 * reads, and ok presses OK, checks for RESULT_OK and finishing, and returns the result intent. One
 * test walks through a plain choice, the eraser turned on, the eraser turned off and Cancel,
 * starting fresh screens between the first steps.
 */
package cctg.drawingnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest
{
    /**
     * Builds the launch intent the way the drawing screen would, then setup runs the activity
     * through create, start and resume.
     */
    private static ColorActivity start(float width, float oldWidth, int color, int background, boolean eraser)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DrawingNote.PAINT_WIDTH, width)
                .putExtra(DrawingNote.PAINT_OLDWIDTH, oldWidth)
                .putExtra(DrawingNote.PAINT_COLOR, color)
                .putExtra(DrawingNote.BACKGROUND_COLOR, background)
                .putExtra(DrawingNote.IS_ERASER, eraser);
        return Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
    }

    private static SeekBar width(Activity a)
    {
        return (SeekBar) a.findViewById(R.id.width);
    }

    private static CheckBox eraser(Activity a)
    {
        return (CheckBox) a.findViewById(R.id.eraser);
    }

    /**
     * Fails the test unless OK set RESULT_OK and finished the screen; returns the intent so its
     * extras can be checked.
     */
    private static Intent ok(Activity a)
    {
        a.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void okReturnsTheChoiceTheEraserTheBackgroundColourAndCancelNothing()
    {
        // Blue and white must be in colorValues, or the spinners would fall back to their first
        // entry.
        ColorActivity options = start(7, 7, Color.BLUE, Color.WHITE, false);
        assertEquals(7, width(options).getProgress());
        assertEquals("Blue", ((Spinner) options.findViewById(R.id.penColor)).getSelectedItem());
        assertEquals("White", ((Spinner) options.findViewById(R.id.backgroundColor)).getSelectedItem());
        assertFalse(eraser(options).isChecked());
        ((Spinner) options.findViewById(R.id.penColor)).setSelection(2); // Red
        ((Spinner) options.findViewById(R.id.backgroundColor)).setSelection(5); // Yellow
        // The width stays 7 because the seek bar was not moved.
        Intent chosen = ok(options);
        assertEquals(7f, chosen.getFloatExtra(DrawingNote.PAINT_WIDTH, 0), 0);
        assertEquals(Color.RED, chosen.getIntExtra(DrawingNote.PAINT_COLOR, 0));
        assertEquals(Color.YELLOW, chosen.getIntExtra(DrawingNote.BACKGROUND_COLOR, 0));
        assertFalse(chosen.getBooleanExtra(DrawingNote.IS_ERASER, true));

        // the eraser draws in the background colour and keeps the pen's width
        options = start(7, 7, Color.BLUE, Color.WHITE, false);
        // performClick toggles the box and fires the listener, which saves 7 as the old width
        // before the seek bar moves to 30.
        eraser(options).performClick();
        width(options).setProgress(30);
        Intent erasing = ok(options);
        // The pen was blue, but the eraser is sent the white background.
        assertEquals(Color.WHITE, erasing.getIntExtra(DrawingNote.PAINT_COLOR, 0));
        assertEquals(30f, erasing.getFloatExtra(DrawingNote.PAINT_WIDTH, 0), 0);
        assertEquals(7f, erasing.getFloatExtra(DrawingNote.PAINT_OLDWIDTH, 0), 0);
        assertTrue(erasing.getBooleanExtra(DrawingNote.IS_ERASER, false));

        // Starts as if erasing at width 30 with 7 saved, the values a previous OK with the eraser
        // on would send back.
        options = start(30, 7, Color.WHITE, Color.WHITE, true);
        assertTrue(eraser(options).isChecked());
        // Unchecking puts the saved 7 back on the seek bar.
        eraser(options).performClick();
        assertEquals(7, width(options).getProgress());

        // No result was set on this screen, so the code is RESULT_CANCELED and there is no intent.
        options.findViewById(R.id.btnCancel).performClick();
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(options).getResultCode());
        assertNull(shadowOf(options).getResultIntent());
    }
}
