/*
 * Turns finger strokes into a drawing on a full-screen SurfaceView. Each touch-down adds a new
 * path and its paint to a shared synchronized list, and a background thread keeps redrawing a
 * background colour or loaded image with every stroke on top. Pen and background settings are
 * stored as strings in SharedPreferences and are exchanged with a settings screen through Intent
 * extras under the same keys. The file menu opens a list screen whose result either loads a file
 * as the background image or names a file to save. Saving renders the same layers into an
 * offscreen bitmap on the UI thread and writes it as a PNG in an AsyncTask. Window focus changes
 * schedule a delayed check that writes backup.png once the application reports no focus and
 * strokes exist.
 */
package cctg.drawingnote;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawingNote extends AppCompatActivity
{
    public static final String DrawingNoteApp = "DrawingNote";
    /**
     * Menu item ids are consecutive from Menu.FIRST, so each of the four items has its own id for
     * the switch in onOptionsItemSelected.
     */
    protected static final int MENU_NEW = Menu.FIRST;
    protected static final int MENU_FILE = Menu.FIRST + 1;
    protected static final int MENU_PEN = Menu.FIRST + 2;
    protected static final int MENU_ABOUT = Menu.FIRST + 3;
    /**
     * These key strings serve both as SharedPreferences keys and as Intent extra keys, so stored
     * settings and settings-screen results use one naming.
     */
    protected static final String PAINT_WIDTH = "PAINT_WIDTH";
    protected static final String PAINT_OLDWIDTH = "PAINT_OLDWIDTH";
    protected static final String PAINT_COLOR = "PAINT_COLOR";
    protected static final String IS_ERASER = "IS_ERASER";
    /**
     * Shared by the UI thread (touch events, the New menu, save) and the drawing thread; callers
     * that iterate also lock the list itself, because the synchronized wrapper guards single calls
     * but not a whole loop.
     */
    private List<GraphicObject> _graphics = Collections.synchronizedList(new ArrayList<GraphicObject>());
    private DrawingPanel panel = null;
    /**
     * When non-null this image replaces the background colour and is drawn unscaled at the
     * top-left corner, both on screen and in saved files.
     */
    private Bitmap backgroundBitmap = null;

    private float currentPaintWidth = 5;
    /**
     * Only persisted and passed to and from the settings screen; no drawing code in this class
     * reads it.
     */
    private float oldPaintWidth = 5;
    private int currentPaintColor = Color.BLUE;
    private int currentBackgroundColor = Color.WHITE;
    /**
     * Like oldPaintWidth, this flag is only persisted and passed through; strokes here are always
     * drawn with currentPaintColor.
     */
    boolean isEraser = false;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the two results apart by
     * them, so the values must differ.
     */
    private int changePaintOption = 1;
    private int getImageList = 2;
    protected static final String FILENAME = "FILENAME";
    protected static final String BACKGROUND_COLOR = "BACKGROUND_COLOR";
    protected static final String IS_SAVE = "IS_SAVE";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    private Handler handler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(DrawingNoteApp, "onCreate first");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
		panel = new DrawingPanel(this);
        // The panel replaces the inflated layout as the content view, so only the drawing surface
        // is shown.
        setContentView(panel);
		setTitle(R.string.app_name);

        //check lastest paint option
        SharedPreferences settings = this.getSharedPreferences(DrawingNoteApp, Context.MODE_PRIVATE);
        String _PAINT_COLOR = settings.getString(PAINT_COLOR, Integer.toString(currentPaintColor));
        String _PAINT_WIDTH = settings.getString(PAINT_WIDTH, Float.toString(currentPaintWidth));
        String _PAINT_OLDWIDTH = settings.getString(PAINT_OLDWIDTH, Float.toString(oldPaintWidth));
        String _BACKGROUND_COLOR = settings.getString(BACKGROUND_COLOR, Float.toString(currentBackgroundColor));
        String _IS_ERASER = settings.getString(IS_ERASER, Boolean.toString(isEraser));
        try
        {
            currentPaintColor = Integer.parseInt(_PAINT_COLOR);
        }
        catch (NumberFormatException e)
        {
            currentPaintColor = Color.BLUE;
        }
        try
        {
            currentPaintWidth = Float.parseFloat(_PAINT_WIDTH);
        }
        catch (NumberFormatException e)
        {
            currentPaintWidth = 5;
        }
        try
        {
            oldPaintWidth = Float.parseFloat(_PAINT_OLDWIDTH);
        }
        catch (NumberFormatException e)
        {
            oldPaintWidth = 5;
        }
        try
        {
            currentBackgroundColor = Integer.parseInt(_BACKGROUND_COLOR);
        }
        catch (NumberFormatException e)
        {
            currentBackgroundColor = Color.WHITE;
        }
        try
        {
            isEraser = Boolean.parseBoolean(_IS_ERASER);
        }
        catch (NumberFormatException e)
        {
            isEraser = false;
        }

        // Storage write and read permissions are requested in two separate calls with the same
        // request code 1.
        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE},1);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.d(DrawingNoteApp, "onCreateOptionsMenu");
		// All items use group 0 and order 0, so the menu shows them in the order they are added:
		// New, Pen, File, About.
		menu.add(0, MENU_NEW, 0, getText(R.string.MENU_NEW).toString())
				.setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_PEN, 0, getText(R.string.MENU_PEN).toString())
				.setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, MENU_FILE, 0, getText(R.string.MENU_FILE).toString())
				.setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, MENU_ABOUT, 0, getText(R.string.MENU_ABOUT).toString())
				.setIcon(android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		Log.d(DrawingNoteApp, "onMenuOpened");
		DrawingApplication application = (DrawingApplication) getApplicationContext();
		// Marks the options menu as open; onWindowFocusChanged clears this flag when the activity
		// window regains focus.
		application.focus_DrawingNoteMenu = true;
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		DrawingApplication application = (DrawingApplication) getApplicationContext();
		if (application != null)
		{
			application.focus_DrawingNote = hasFocus;
			if (hasFocus)
			{
				application.focus_DrawingNoteMenu = false;
			}
			Log.d(DrawingNoteApp, "hasFocus=" + hasFocus + ", checkFocus result=" + application.checkFocus());
			// Each focus change posts its own check and none is cancelled, so several checks can
			// be pending; each reads the focus state as it is when it runs.
			Runnable checkRunnable = new Runnable()
			{
				@Override
				public void run() {
					checkFocusAndSave();
				}
			};
			// The check runs 2000 ms after the focus change, using the application's focus state
			// at that later moment.
			handler.postDelayed(checkRunnable, 2000);
		}
	}

	private void checkFocusAndSave()
	{
		DrawingApplication application = (DrawingApplication) getApplicationContext();
		if (application != null)
		{
			// A backup is written only when checkFocus() is false and at least one stroke exists;
			// a canvas showing only a loaded background image is not backed up.
			if (!application.checkFocus() && _graphics != null && _graphics.size() > 0)
			{
				Log.d(DrawingNoteApp, "checkFocusAndSave checkFocus is false and _graphics.size()>0");
				// Always the same file name, so each backup overwrites the previous one.
				panel.save("backup.png");
			}
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
		{
            case MENU_NEW:
            {
                // Clears the background image and every stroke but keeps the background colour and
                // pen settings.
                backgroundBitmap = null;
                // Lock the list so the drawing thread is not iterating over it while it is
                // cleared.
                synchronized (_graphics)
                {
                    _graphics.clear();
                }
                return true; 
            }
            case MENU_PEN:
            {
                // All five settings go out under the same keys onActivityResult reads back on
                // RESULT_OK.
                Intent intent = new Intent(getApplicationContext(), ColorActivity.class);
                Bundle extras = new Bundle();
                extras.putFloat(PAINT_WIDTH, currentPaintWidth);
                extras.putFloat(PAINT_OLDWIDTH, oldPaintWidth);
                extras.putInt(PAINT_COLOR, currentPaintColor);
                extras.putInt(BACKGROUND_COLOR, currentBackgroundColor);
                extras.putBoolean(IS_ERASER, isEraser);
                intent.putExtras(extras);
                startActivityForResult(intent, changePaintOption);
                return true;
            }
            case MENU_FILE:
            {
                // The render loop is stopped before another screen opens; the panel's focus
                // handler starts a new thread when the window regains focus.
                panel.stopPaintThread();
                if(!DrawingNote.isSDCardPresent()) 
                {
                	Log.d("PaintActivity", "no card");
                    Toast.makeText
                    (
                    	getApplicationContext(), 
                    	getText(R.string.mountSDCard).toString(), 
                    	Toast.LENGTH_SHORT
                    ).show();
                } 
                else 
                {
                	Intent intent = new Intent(this, ImageListActivity.class);
                    Bundle extras = new Bundle();
                    intent.putExtras(extras);
                    startActivityForResult(intent, getImageList);
                }
                return true;
            }
            case MENU_ABOUT:
            {
                panel.stopPaintThread();
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results are routed by request code: 1 carries new pen settings, 2 carries a file choice.
        if(requestCode == changePaintOption)
        {
            if (resultCode == RESULT_OK)
            {
            	Log.d("PaintActivity", "changePaintOption RESULT_OK");
                // On RESULT_OK the returned intent is used directly, so the settings screen must
                // return one.
                Bundle extras = intent.getExtras();
                if (extras != null)
                {
                    // Bundle getters return 0 or false for missing keys, so a result lacking
                    // PAINT_WIDTH sets the width to 0.
                    currentPaintWidth = extras.getFloat(PAINT_WIDTH);
                    oldPaintWidth = extras.getFloat(PAINT_OLDWIDTH);
                    currentPaintColor = extras.getInt(PAINT_COLOR);
                    currentBackgroundColor = extras.getInt(BACKGROUND_COLOR);
                    isEraser = extras.getBoolean(IS_ERASER);

                    //Save paint option for lastest option
                    SharedPreferences settings = this.getSharedPreferences(DrawingNoteApp, Context.MODE_PRIVATE);
                    // Each setting is written in its own editor and committed synchronously, five
                    // writes in all, matching the string format onCreate parses.
                    settings.edit().putString(PAINT_COLOR, Integer.toString(currentPaintColor)).commit();
                    settings.edit().putString(PAINT_WIDTH, Float.toString(currentPaintWidth)).commit();
                    settings.edit().putString(PAINT_OLDWIDTH, Float.toString(oldPaintWidth)).commit();
                    settings.edit().putString(BACKGROUND_COLOR, Integer.toString(currentBackgroundColor)).commit();
                    settings.edit().putString(IS_ERASER, Boolean.toString(isEraser)).commit();

					Log.d("PaintActivity", "currentWidth=" + currentPaintWidth
							+ ", currentColor=" + currentPaintColor
							+ ", currentBackgroundColor=" + currentBackgroundColor);
                }
            }
        }
        else
        {
        	if(requestCode == getImageList)
        	{
            	if (resultCode == RESULT_OK)
            	{
            		Log.d("PaintActivity", "getImageList RESULT_OK");
            		Bundle extras = intent.getExtras();
                    if (extras != null)
                    {
                    	String filename = extras.getString(FILENAME);
                    	boolean is_save = extras.getBoolean(IS_SAVE);
                    	Log.d("PaintActivity", "filename=" + filename + ", is_save=" + is_save);
                        // One list screen serves both directions: is_save true writes the current
                        // drawing under filename, false loads that file as the background.
                        if (is_save)
                        {
                        	panel.save(filename);
                        	Toast.makeText
		                    (
		                    	this, 
		                    	getText(R.string.fileSaved).toString() + " " + filename, 
		                    	Toast.LENGTH_SHORT
		                    ).show();	
                        }
                        else
                        {
                        	// decodeFile returns null for a file it cannot decode, which leaves
                        	// the background colour in use.
                        	backgroundBitmap = 
                        		BitmapFactory.decodeFile(ImageListActivity.MEDIA_PATH + filename);
                        }
                    }
            	}
        	}
        }
    }
    
    public static boolean isSDCardPresent() 
    {
    	// Only the MEDIA_MOUNTED state counts; a card mounted read-only is reported as not
    	// present.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Each stroke gets its own new Paint, so later changes to width or colour never alter strokes
     * already drawn.
     */
    private Paint getPaint(float width, int color) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        // Round joins and caps let a single tap, a zero-length line, show as a round dot.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }
    
    /**
     * Bundles the file name and bitmap into one object because AsyncTask passes a single parameter
     * type.
     */
    private static class SavePhotoTaskParams
	{
		String filename;
		Bitmap bitmap;
		
		SavePhotoTaskParams(String filename, Bitmap bitmap)
		{
			this.filename = filename;
			this.bitmap = bitmap;
		}
	}
	
	/**
	 * doInBackground runs on a worker thread; onPostExecute receives its result on the UI thread.
	 */
	private class SavePhotoTask extends AsyncTask<SavePhotoTaskParams, Void, Boolean> 
	{
		private String filename;

		@Override
		protected Boolean doInBackground(SavePhotoTaskParams... params)
		{
			// The name is kept in a field so onPostExecute can show it in the failure message.
			filename = params[0].filename;
			FileOutputStream out = null;
			boolean ret = true;
			try 
			{
				out = 
					new FileOutputStream
					(
						ImageListActivity.MEDIA_PATH + params[0].filename
					);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				params[0].bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} 
			catch (Exception e) 
			{
				// Any exception, such as a missing directory, makes the task report failure.
				ret = false;
			} 
			finally 
			{
				// The stream is closed in finally whatever happened; a failing close is only
				// printed and does not change the result.
				if (out != null) 
				{
					try 
					{
						out.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean saved)
		{
			// The drawing is still on screen, so the user can save it again elsewhere.
			if (!saved)
			{
				Toast.makeText(DrawingNote.this, getText(R.string.fileNotSaved).toString() + " " + filename, Toast.LENGTH_SHORT).show();
			}
		}
    }
    
    /**
     * Render loop that repeatedly locks the surface canvas, asks the panel to draw, and posts the
     * frame until setRunning(false).
     */
    class DrawingThread extends Thread 
    {
        private SurfaceHolder _surfaceHolder;
        private DrawingPanel _panel;
        /**
         * volatile so that setRunning(false) from the UI thread is seen by the loop and ends it.
         */
        private volatile boolean _run = false;

        public DrawingThread(SurfaceHolder surfaceHolder, DrawingPanel panel) 
        {
            _surfaceHolder = surfaceHolder;
            _panel = panel;
        }
        
        public void setRunning(boolean run) 
        {
            _run = run;
        }
        
        public boolean isRunning()
        {
            return _run;
        }
        
        public SurfaceHolder getSurfaceHolder()
        {
            return _surfaceHolder;
        }
        
        @Override
        public void run() 
        {
            Canvas c;
            // The loop has no sleep, so frames are redrawn as fast as the surface accepts them.
            while (_run) 
            {
                c = null;
                try 
                {
                	if(_surfaceHolder != null)
                	{
                		// lockCanvas can return null when the surface is not ready; drawCanvas
                		// ignores null and the finally block posts only a locked canvas.
                		c = _surfaceHolder.lockCanvas(null);            		
                		// The holder is the same monitor onTouchEvent locks, so a path is not
                		// extended while a frame is drawing it.
                		synchronized(_surfaceHolder)
                		{
                			if(_panel != null)
                			{
                			    _panel.drawCanvas(c);
                			}
                		}
                	}
                } 
                finally 
                {
                    // Unlocking in finally releases the canvas even if drawing throws.
                    if (c != null) 
                    {
                    	if(_surfaceHolder != null)
                    	{
                    		_surfaceHolder.unlockCanvasAndPost(c);
                    	}
                    }
                }
            }
        }
    }
    
    //Outside class can access this inner class
    class DrawingPanel extends SurfaceView implements SurfaceHolder.Callback 
    {
        /**
         * Stroke under the finger; the same object sits in _graphics, so points appended to it
         * appear in the next frame.
         */
        private Path path;
        /**
         * Set to null by stopPaintThread and recreated by startPaintThread, because a finished
         * Thread cannot be started again.
         */
        private DrawingThread _thread;
        private String filename;
        
        public DrawingPanel(Context context) 
        {
            super(context);
            // Registering as callback lets surfaceCreated start the render loop and
            // surfaceDestroyed stop it.
            getHolder().addCallback(this);
            _thread = new DrawingThread(getHolder(), this);
        }
        
        public void save(String filename) 
        {
        	this.filename = filename;
        	// Size is read on the calling thread into fields the UI-thread runnable then uses for
        	// the bitmap.
        	width = getWidth();
    	    height = getHeight();
            DrawingNote.this.runOnUiThread
    		(
                new Runnable()
                {
                	public void run() 
        			{
                		Log.d(DrawingNote.DrawingNoteApp, "save to " + DrawingPanel.this.filename);
                		// RGB_565 has no alpha, so the saved image is fully opaque.
                		Bitmap bitmap =
                            Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                		Canvas canvas = new Canvas();
                        canvas.setBitmap(bitmap);     
                        
                        // Layers are drawn in the same order as drawCanvas, so the file matches
                        // the screen.
                        if(DrawingNote.this.backgroundBitmap != null) 
                        {
            	            canvas.drawBitmap(DrawingNote.this.backgroundBitmap, 0, 0, null);
            	        } 
                        else
                        {
                           	canvas.drawColor(DrawingNote.this.currentBackgroundColor);
                        }
                        
                        synchronized(_graphics)
                        {
                        	 for (GraphicObject graphic : _graphics) 
                             {
                                 canvas.drawPath(graphic.getPath(), graphic.getPaint());
                             }
                        }
                        SavePhotoTaskParams photoTaskParams = 
                        	new SavePhotoTaskParams(DrawingPanel.this.filename, bitmap);
                        // The PNG write runs in the background while the media entry below is
                        // inserted right away on the UI thread.
                        new SavePhotoTask().execute(photoTaskParams);
            		    // The media entry records the PNG MIME type and full path of the saved
            		    // file.
            		    ContentValues values = new ContentValues(2);
                        values.put(Images.Media.MIME_TYPE, "image/png");
            		    values.put(Images.Media.DATA, ImageListActivity.MEDIA_PATH + DrawingPanel.this.filename);
            		    getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
						Log.d(DrawingNote.DrawingNoteApp, "save done " + DrawingPanel.this.filename);
        			}
                }
            );
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) 
        {
             // Same lock as the render loop, so a frame never draws a path while it is being
             // extended.
             synchronized (getHolder()) 
             {
                 if (event.getAction() == MotionEvent.ACTION_DOWN) 
                 {
                     // A new Path per touch-down; moveTo followed by lineTo to the same point
                     // gives a tap a visible dot.
                     path = new Path();
                     path.moveTo(event.getX(), event.getY());
                     path.lineTo(event.getX(), event.getY());
                     synchronized (_graphics)
                     {
                         _graphics.add
                         (
                        	new GraphicObject
						    (
						    	path,
						        getPaint(currentPaintWidth, currentPaintColor)
				            )
                	     );
                     }
                 } 
                 else if (event.getAction() == MotionEvent.ACTION_MOVE) 
                 {
                     // Moves and the final up event append straight segments to the current
                     // stroke.
                     path.lineTo(event.getX(), event.getY());
                 }
                 else if (event.getAction() == MotionEvent.ACTION_UP) 
                 {
                     path.lineTo(event.getX(), event.getY());
                 }
                 // Returning true claims the gesture so MOVE and UP events keep arriving.
                 return true;
            }
        }
        
        /**
         * Paints the background first, then every stroke in insertion order, so newer strokes
         * cover older ones.
         */
        public void drawCanvas(Canvas c)
        {
            if(c != null)
            {
            	if(backgroundBitmap != null) 
            	{
    	            c.drawBitmap(backgroundBitmap, 0, 0, null);
    	        } 
            	else
            	{
            		c.drawColor(currentBackgroundColor);
            	}
            	
                synchronized(_graphics)
                {
                	for (GraphicObject graphic : _graphics) 
                    {
                        c.drawPath(graphic.getPath(), graphic.getPaint());
                    }
                }
            }
        }
        
        /**
         * Filled by save and read by its runnable on the UI thread.
         */
        int width = 0;
        int height = 0;
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
        {
        	Log.d("PaintActivity", "surfaceChanged");
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder) 
        {
        	Log.d("PaintActivity", "surfaceCreated");
        	startPaintThread();
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) 
        {    
        	Log.d("PaintActivity", "surfaceDestroyed");
        	stopPaintThread();
        }
        
        @Override
        public void onWindowFocusChanged(boolean hasFocus)
		{
			super.onWindowFocusChanged(hasFocus);
			// Losing focus stops the render loop and regaining it starts one, which restarts
			// drawing after the menu or another screen is closed.
			if(!hasFocus)
			{
				stopPaintThread();
			}
			else
			{
				startPaintThread();
			}
		}

        @Override
		public void onWindowVisibilityChanged(int visibility)
		{		
			super.onWindowVisibilityChanged(visibility);
			Log.d("PaintActivity", "onWindowVisibilityChanged visibility=" + visibility);
		}
        
        /**
         * A new thread is made only when the old one was discarded; the isRunning check keeps a
         * running thread from being started twice.
         */
        protected void startPaintThread()
        {

            Log.d("PaintActivity", "startPaintThread");
            if (_thread == null) 
            {
                _thread = new DrawingThread(getHolder(), this);
                setFocusable(true);   
            }
            if(!_thread.isRunning())
            {
                _thread.setRunning(true);
                _thread.start();
            }
        }
        
        /**
         * Clears the run flag and joins until the thread exits, retrying after interruptions, so
         * no frame is drawing once this returns.
         */
        protected void stopPaintThread()
        {
        	Log.d("PaintActivity", "stopPaintThread");
        	if (_thread != null) 
            {
		        boolean retry = true;
		        _thread.setRunning(false);
		        while (retry) 
		        {
		            try
		            {
		                _thread.join();
		                retry = false;
		            } 
		            catch (InterruptedException e)
		            {
		            }
		        }	
            }
        	// The callback is removed and the thread dropped, so after this only
        	// onWindowFocusChanged starts rendering again.
        	getHolder().removeCallback(this);
            _thread = null;
        }
    }//end class DrawingPanel extends SurfaceView implements SurfaceHolder.Callback 
}//end public class DrawingNote extends AppCompatActivity
