/*
 * Robolectric tests of the file screen, using native graphics so saved PNGs can be decoded and
 * checked. Before each test the drawing screen is built with storage mounted and one blue stroke
 * drawn, and the file screen is opened and closed once so its folder exists. Tests type a name,
 * press OK, hand the result to the drawing screen with request code 2, then wait on AsyncTask's
 * serial executor for the write. Helpers write one-colour pictures into the folder and read back
 * the names the list shows.
 */
package cctg.drawingnote;

import static cctg.drawingnote.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageListActivityTest
{
    /**
     * The drawing screen each test works on, built fresh before every test.
     */
    private DrawingNote drawing;

    @Before
    public void drawOneStroke()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        drawing = Robolectric.buildActivity(DrawingNote.class).setup().get();
        drawStroke(drawing);
        openFileScreen().finish(); // makes the folder
    }

    private ImageListActivity openFileScreen()
    {
        // Clicking File is expected to start ImageListActivity for request code 2.
        shadowOf(drawing).clickMenuItem(DrawingNote.MENU_FILE);
        return follow(drawing, ImageListActivity.class, 2).get();
    }

    private static void enter(ImageListActivity files, String name)
    {
        ((EditText) files.findViewById(R.id.filename)).setText(name);
        files.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Writes a one-colour 400 by 400 PNG into the folder, large enough to cover both STROKE and
     * AWAY.
     */
    private static void picture(String name, int color) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(ImageListActivity.MEDIA_PATH + name);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Reads each row's ItemTitle from the list's map items and sorts them, so tests do not depend
     * on list order; with no adapter set the result is empty.
     */
    private static List<String> listed(ImageListActivity files)
    {
        ListView list = (ListView) files.findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
        {
            names.add((String) ((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("ItemTitle"));
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void saveWritesThePictureAsPngAndRegistersIt() throws Exception
    {
        ImageListActivity files = openFileScreen();
        // The folder is drawingnote under external storage, with a trailing slash so file names
        // can be appended.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "drawingnote").getPath() + "/", ImageListActivity.MEDIA_PATH);
        enter(files, "sketch");
        returnResult(files, drawing, 2);
        // The save runs in the background, so without this wait the file may not exist yet.
        waitForSaves();

        String path = ImageListActivity.MEDIA_PATH + "sketch.png";
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(Color.BLUE, pixel(saved, STROKE));
        assertEquals(Color.WHITE, pixel(saved, AWAY));
        // The toast is the fileSaved string, a space, then the file name.
        assertEquals(drawing.getString(R.string.fileSaved) + " sketch.png", ShadowToast.getTextOfLatestToast());
        // The first insert registers the file with the media store by path, with the PNG type.
        ShadowContentResolver.InsertStatement row = shadowOf(drawing.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(path, row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/png", row.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));

        files = openFileScreen();
        enter(files, "lost");
        new File(path).delete();
        // Deleting sketch.png first leaves the folder empty, which File.delete needs before it
        // removes a directory.
        new File(ImageListActivity.MEDIA_PATH).delete(); // the folder is gone when the picture is written
        returnResult(files, drawing, 2);
        waitForSaves();
        // Runs pending main-thread work, so a toast posted after the finished save is shown before
        // it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(drawing.getString(R.string.fileNotSaved) + " lost.png", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExistingNameOffersLoadOrOverwrite() throws Exception
    {
        ImageListActivity files = openFileScreen();
        // The file is written after the screen opened, so the test relies on the name being
        // checked on disk when OK is pressed.
        picture("old.png", Color.RED);
        enter(files, "old.png");
        // An existing name is expected to show a dialog instead of finishing at once.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Positive loads the red picture as the background, so AWAY reads red.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        returnResult(files, drawing, 2);
        assertEquals(Color.RED, pixel(render(drawing), AWAY));

        files = openFileScreen();
        // Typing old, without .png, is expected to match the same file.
        enter(files, "old");
        // Negative overwrites it: the saved file has the blue stroke over the loaded red
        // background.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        returnResult(files, drawing, 2);
        waitForSaves();
        Bitmap saved = BitmapFactory.decodeFile(ImageListActivity.MEDIA_PATH + "old.png");
        assertEquals(Color.BLUE, pixel(saved, STROKE));
        assertEquals(Color.RED, pixel(saved, AWAY));

        shadowOf(drawing).clickMenuItem(DrawingNote.MENU_NEW); // New drops the loaded picture too
        assertEquals(Color.WHITE, pixel(render(drawing), AWAY));
    }

    @Test
    public void tapPicksANameAndLongPressDeletes() throws Exception
    {
        // Two files, so one row remains after the delete.
        picture("a.png", Color.RED);
        picture("b.png", Color.RED);
        ImageListActivity files = openFileScreen();
        ListView list = (ListView) files.findViewById(R.id.list);
        // Builds the list's child views so the item click and the context menu have rows to act
        // on.
        shadowOf(list).populateItems();
        String first = (String) ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("ItemTitle");

        // A tap copies the row's name into the name field.
        shadowOf(list).performItemClick(0);
        assertEquals(first, ((EditText) files.findViewById(R.id.filename)).getText().toString());

        // A long press opens a context menu whose first item deletes both the file and its row.
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        assertFalse(new File(ImageListActivity.MEDIA_PATH + first).exists());
        assertEquals(1, listed(files).size());
        // This toast puts the file name before the fileDeleted string.
        assertEquals(first + " " + files.getString(R.string.fileDeleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameOrNoStorageSavesNothing()
    {
        ImageListActivity files = openFileScreen();
        // Blank input is rejected after trimming, with a toast, and the screen stays open.
        enter(files, "  ");
        assertEquals(files.getString(R.string.filenameNeeded), ShadowToast.getTextOfLatestToast());
        assertFalse(files.isFinishing());

        // With storage removed, File is expected to show a toast and start nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Earlier starts are cleared, so the null check sees only this click.
        shadowOf(drawing).clearNextStartedActivities();
        shadowOf(drawing).clickMenuItem(DrawingNote.MENU_FILE);
        assertEquals(drawing.getString(R.string.mountSDCard), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(drawing).getNextStartedActivity());

        files = Robolectric.buildActivity(ImageListActivity.class).setup().get(); // opened while unmounted
        // Cancel must still finish a screen that opened without storage.
        files.findViewById(R.id.btnCancel).performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    public void namesGetPngUnlessTheyEndInAPictureType() throws Exception
    {
        // Each row is the typed name and the name expected back. Input is trimmed. A name that
        // ends in .png, .jpg or .gif, in any case and after a non-empty stem, is kept; any other
        // name gets .png added, so a.bmp, .png and d. all gain it.
        String[][] table = {
            {"sketch", "sketch.png"}, {" b.JPG ", "b.JPG"}, {"c.gif", "c.gif"},
            {"a.bmp", "a.bmp.png"}, {".png", ".png.png"}, {"d.", "d..png"},
        };
        for (String[] row : table)
        {
            ImageListActivity files = openFileScreen();
            enter(files, row[0]);
            // The typed input is the assertion message, naming the case that fails.
            assertEquals(row[0], row[1], shadowOf(files).getResultIntent().getStringExtra(DrawingNote.FILENAME));
            assertTrue(shadowOf(files).getResultIntent().getBooleanExtra(DrawingNote.IS_SAVE, false));
        }

        // Empty files are enough, since only the names are listed.
        for (String name : new String[] {"x.png", "y.GIF", "z.jpg", "w.bmp", ".png", "v"})
        {
            new File(ImageListActivity.MEDIA_PATH + name).createNewFile();
        }
        // Only names with a picture type and a stem are expected; w.bmp, .png and v are left out.
        assertEquals(java.util.Arrays.asList("x.png", "y.GIF", "z.jpg"), listed(openFileScreen()));
    }
}
