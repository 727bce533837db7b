/*
 * Lets the user pick pen width, pen colour, background colour and the eraser, starting from the
 * values in the launching intent's extras and returning them as result extras under DrawingNote's
 * keys. onCreate fills the widgets from the extras. OK builds a result bundle and finishes with
 * RESULT_OK; Cancel just finishes. Colours travel as int values and are turned into spinner
 * positions, and back, through the same colorValues array. The checkbox listener and OK share
 * oldPaintWidth, the pen width to restore when erasing stops.
 */
package cctg.drawingnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

/**
 * Pen options: width, pen colour, background colour and eraser, handed back to DrawingNote.
 */
public class ColorActivity extends Activity
{
    private SeekBar widthSeekBar = null;
    private Spinner penColorSpinner = null;
    private Spinner backgroundColorSpinner = null;
    private CheckBox eraserCheckBox = null;
    /**
     * Colour values indexed by spinner position; loaded in onCreate before any lookup uses them.
     */
    private int[] colors = null;
    /**
     * Pen width kept while the eraser is on; onCreate overwrites it from the extras.
     */
    private float oldPaintWidth = 5;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color);
        setTitle(R.string.app_name);

        // Must be loaded before indexOfColor runs a few lines below.
        colors = getResources().getIntArray(R.array.colorValues);
        widthSeekBar = (SeekBar) findViewById(R.id.width);
        penColorSpinner = (Spinner) findViewById(R.id.penColor);
        backgroundColorSpinner = (Spinner) findViewById(R.id.backgroundColor);
        eraserCheckBox = (CheckBox) findViewById(R.id.eraser);

        // getExtras returns null when the intent carries no extras, so the caller must always send
        // them; a missing key reads as 0 or false.
        Bundle extras = getIntent().getExtras();
        // The float width is truncated to the seek bar's integer progress, so 7.9 would show as 7.
        widthSeekBar.setProgress((int) extras.getFloat(DrawingNote.PAINT_WIDTH));
        oldPaintWidth = extras.getFloat(DrawingNote.PAINT_OLDWIDTH);
        // A colour that is not in colors selects the first entry.
        penColorSpinner.setSelection(indexOfColor(extras.getInt(DrawingNote.PAINT_COLOR)));
        backgroundColorSpinner.setSelection(indexOfColor(extras.getInt(DrawingNote.BACKGROUND_COLOR)));
        eraserCheckBox.setChecked(extras.getBoolean(DrawingNote.IS_ERASER));

        // Only the width is swapped here; the eraser's colour is chosen when OK is pressed.
        eraserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The pen's width is kept while erasing and put back when the eraser is off.
                if (isChecked)
                {
                    // Taken when the box is checked, so later seek bar moves change only the
                    // eraser's width.
                    oldPaintWidth = widthSeekBar.getProgress();
                }
                else
                {
                    // The eraser's width is dropped and the saved pen width comes back.
                    widthSeekBar.setProgress((int) oldPaintWidth);
                }
            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Read once so the eraser colour and the background extra are the same value.
                int backgroundColor = colors[backgroundColorSpinner.getSelectedItemPosition()];
                Bundle bundle = new Bundle();
                // With the eraser on, this is the eraser's width, and PAINT_OLDWIDTH carries the
                // pen width to restore later.
                bundle.putFloat(DrawingNote.PAINT_WIDTH, widthSeekBar.getProgress());
                bundle.putFloat(DrawingNote.PAINT_OLDWIDTH, oldPaintWidth);
                // DrawingNote draws with PAINT_COLOR alone, so the eraser draws in the background colour.
                bundle.putInt(DrawingNote.PAINT_COLOR, eraserCheckBox.isChecked()
                        ? backgroundColor : colors[penColorSpinner.getSelectedItemPosition()]);
                bundle.putInt(DrawingNote.BACKGROUND_COLOR, backgroundColor);
                bundle.putBoolean(DrawingNote.IS_ERASER, eraserCheckBox.isChecked());
                Intent intent = new Intent();
                intent.putExtras(bundle);

                // The result goes to the activity that started this one for a result, and finish
                // returns control there.
                ColorActivity.this.setResult(RESULT_OK, intent);
                ColorActivity.this.finish();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });
    }

    /**
     * The position of the color in the list, or the first one when it is not there.
     */
    private int indexOfColor(int color)
    {
        // Linear scan; if a value appears twice, the first position wins.
        for (int i = 0; i < colors.length; i++)
        {
            if (colors[i] == color)
            {
                return i;
            }
        }
        // The fallback keeps the spinner selection valid for unknown colours.
        return 0;
    }
}
