package cctg.drawingnote;

import android.app.Application;

/**
 * Holds which of the app's windows has the focus, so the drawing screen can tell when the user
 * has left the app.
 */
public class DrawingApplication extends Application
{
    public boolean focus_DrawingNote = false;
    public boolean focus_DrawingNoteMenu = false;
    public boolean focus_ImageListActivity = false;

    /**
     * True while the drawing screen, its menu or the file screen has the focus.
     */
    public boolean checkFocus()
    {
        return focus_DrawingNote || focus_DrawingNoteMenu || focus_ImageListActivity;
    }
}
