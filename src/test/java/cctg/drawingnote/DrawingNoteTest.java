/*
 * Robolectric tests of the drawing screen, using native graphics so rendered pixels can be read.
 * They draw through TestSupport's touch helpers, click menu items by their DrawingNote ids, follow
 * started screens by request code (1 for pen options, 2 for the file screen) and feed results back
 * by hand. The last two tests check a backup PNG that should appear two seconds after the app
 * loses focus. That needs the picture folder, made by opening the file screen once, and the main
 * looper's clock moved past the delay.
 */
package cctg.drawingnote;

import static cctg.drawingnote.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingNoteTest
{
    @Test
    public void asksForStorageAccessDeclaredInTheManifest() throws Exception
    {
        final List<String> asked = new ArrayList<String>();
        // Records the permissions the screen asks for; returning false leaves the request to the
        // normal path.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate()
        {
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode)
            {
                asked.addAll(Arrays.asList(permissions));
                return false;
            }

            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
            {
                return false;
            }
        });
        try
        {
            DrawingNote activity = Robolectric.buildActivity(DrawingNote.class).setup().get();
            // Order matters: write is expected before read.
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), asked);
            String[] declared = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Each permission asked for must also be in the manifest, since the system denies
            // undeclared ones.
            assertTrue(Arrays.asList(declared).containsAll(asked));
        }
        finally
        {
            // The delegate is static, so it is cleared even when an assertion fails, keeping it
            // out of other tests.
            ActivityCompat.setPermissionCompatDelegate(null);
        }
    }

    @Test
    public void drawsStrokesAndTapsOverTheBackground()
    {
        DrawingNote activity = Robolectric.buildActivity(DrawingNote.class).setup().get();
        drawStroke(activity);
        // A tap with no move is expected to leave a dot in the pen colour.
        touch(activity, android.view.MotionEvent.ACTION_DOWN, 200, 200);
        touch(activity, android.view.MotionEvent.ACTION_UP, 200, 200);

        Bitmap shown = render(activity);
        assertEquals(Color.BLUE, pixel(shown, STROKE));
        assertEquals(Color.BLUE, shown.getPixel(200, 200));
        // AWAY checks that the white default background was not painted over.
        assertEquals(Color.WHITE, pixel(shown, AWAY));
    }

    @Test
    public void menuNewClearsStrokes()
    {
        DrawingNote activity = Robolectric.buildActivity(DrawingNote.class).setup().get();
        drawStroke(activity);
        shadowOf(activity).clickMenuItem(DrawingNote.MENU_NEW);
        // The stroke's pixel must be back to the white background after New.
        assertEquals(Color.WHITE, pixel(render(activity), STROKE));
    }

    @Test
    public void penOptionsApplyToTheNextStrokeAndAreRestoredAtTheNextStart()
    {
        DrawingNote activity = Robolectric.buildActivity(DrawingNote.class).setup().get();
        shadowOf(activity).clickMenuItem(DrawingNote.MENU_PEN);
        // peek leaves the intent queued, so follow can still take it with code 1.
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Expected defaults on a first start: width 5, blue pen, white background, no eraser.
        assertEquals(5f, asked.getFloatExtra(DrawingNote.PAINT_WIDTH, 0), 0);
        assertEquals(Color.BLUE, asked.getIntExtra(DrawingNote.PAINT_COLOR, 0));
        assertEquals(Color.WHITE, asked.getIntExtra(DrawingNote.BACKGROUND_COLOR, 0));
        assertFalse(asked.getBooleanExtra(DrawingNote.IS_ERASER, true));

        ColorActivity options = follow(activity, ColorActivity.class, 1).get();
        ((android.widget.SeekBar) options.findViewById(R.id.width)).setProgress(30);
        ((android.widget.Spinner) options.findViewById(R.id.penColor)).setSelection(2); // Red
        options.findViewById(R.id.btnOk).performClick();
        // The options screen has already finished with OK; its result is delivered by hand with
        // code 1.
        returnResult(options, activity, 1);

        drawStroke(activity);
        Bitmap shown = render(activity);
        assertEquals(Color.RED, pixel(shown, STROKE));
        // 12 pixels below the line's centre is inside a 30-wide stroke but outside a 5-wide one.
        assertEquals(Color.RED, shown.getPixel(STROKE[0], STROKE[1] + 12)); // wider than the old 5

        // A new instance in the same test must see the width and colour chosen above, so the
        // choice outlives the activity.
        DrawingNote restarted = Robolectric.buildActivity(DrawingNote.class).setup().get();
        shadowOf(restarted).clickMenuItem(DrawingNote.MENU_PEN);
        Intent again = shadowOf(restarted).getNextStartedActivity();
        assertEquals(30f, again.getFloatExtra(DrawingNote.PAINT_WIDTH, 0), 0);
        assertEquals(Color.RED, again.getIntExtra(DrawingNote.PAINT_COLOR, 0));
    }

    @Test
    public void menuAboutShowsWhatTheAppIs()
    {
        DrawingNote activity = Robolectric.buildActivity(DrawingNote.class).setup().get();
        shadowOf(activity).clickMenuItem(DrawingNote.MENU_ABOUT);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The about text view must show exactly the about string resource.
        assertEquals(activity.getString(R.string.about), ((TextView) about.findViewById(R.id.about)).getText().toString());
    }

    /** The drawing screen with its folder made by one visit to the file screen. */
    private ActivityController<DrawingNote> drawingWithFolder()
    {
        // Storage must be mounted for the file screen to open and make the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<DrawingNote> drawing = Robolectric.buildActivity(DrawingNote.class).setup();
        shadowOf(drawing.get()).clickMenuItem(DrawingNote.MENU_FILE);
        // The file screen gains and then loses focus and is destroyed; the drawing screen then
        // gets focus back, so only it holds focus.
        follow(drawing.get(), ImageListActivity.class, 2).windowFocusChanged(true).windowFocusChanged(false).pause().stop().destroy();
        drawing.windowFocusChanged(true);
        return drawing;
    }

    private File backupAfterFocusLoss(ActivityController<DrawingNote> drawing) throws Exception
    {
        // A file left from an earlier run is removed, so exists() reports on this run only.
        File backup = new File(ImageListActivity.MEDIA_PATH + "backup.png");
        backup.delete();
        // Losing focus starts the two-second wait; idleFor moves the looper clock past it, and
        // waitForSaves lets the write finish.
        drawing.windowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitForSaves();
        return backup;
    }

    @Test
    public void backupIsWrittenTwoSecondsAfterTheAppLosesFocus() throws Exception
    {
        ActivityController<DrawingNote> drawing = drawingWithFolder();
        drawStroke(drawing.get());
        File backup = backupAfterFocusLoss(drawing);
        assertTrue(backup.exists());
        Bitmap saved = BitmapFactory.decodeFile(backup.getPath());
        // The backup must hold the stroke in blue on the white background.
        assertEquals(Color.BLUE, pixel(saved, STROKE));
        assertEquals(Color.WHITE, pixel(saved, AWAY));
    }

    @Test
    public void noBackupWhileTheMenuOrFileScreenHasFocusOrNothingIsDrawn() throws Exception
    {
        ActivityController<DrawingNote> drawing = drawingWithFolder();
        // Nothing has been drawn yet, so no backup is expected.
        assertFalse("no stroke", backupAfterFocusLoss(drawing).exists());

        drawing.windowFocusChanged(true);
        drawStroke(drawing.get());
        // An open menu is expected to count as the app keeping focus.
        drawing.get().openOptionsMenu();
        assertFalse("menu open", backupAfterFocusLoss(drawing).exists());

        drawing.windowFocusChanged(true);
        shadowOf(drawing.get()).clickMenuItem(DrawingNote.MENU_FILE);
        // The file screen is not destroyed and gets focus below, so it holds focus while the
        // drawing screen loses it.
        ActivityController<ImageListActivity> files = follow(drawing.get(), ImageListActivity.class, 2);
        files.windowFocusChanged(true);
        assertFalse("file screen", backupAfterFocusLoss(drawing).exists());
    }
}
