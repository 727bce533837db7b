package cctg.drawingnote;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the drawing: its path and the paint it is drawn with.
 */
public class GraphicObject
{
    private Path path;
    private Paint paint;

    public GraphicObject(Path path, Paint paint)
    {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath()
    {
        return path;
    }

    public Paint getPaint()
    {
        return paint;
    }
}
