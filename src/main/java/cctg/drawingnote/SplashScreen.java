/*
 * Shows the splash layout while a background thread waits up to _splashTime milliseconds in 100 ms
 * steps, then closes this screen and starts the activity for the action
 * "cctg.drawingnote.DrawingNote". A touch-down clears _active, which ends the wait at the next
 * check.
 */
package cctg.drawingnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public class SplashScreen extends Activity
{
    /**
     * volatile so the waiting thread sees the write made on the UI thread by onTouchEvent.
     */
    protected volatile boolean _active = true;
    protected int _splashTime = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // thread for displaying the SplashScreen
        Thread splashTread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int waited = 0;
                    // With 2000 ms this is at most 20 sleeps; after a touch the loop exits within
                    // about 100 ms.
                    while (_active && (waited < _splashTime))
                    {
                        sleep(100);
                        if (_active)
                        {
                            waited += 100;
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // do nothing
                }
                finally
                {
                    // In finally, so the next activity also starts if the sleep is interrupted.
                    SplashScreen.this.finish();
                    startActivity(new Intent("cctg.drawingnote.DrawingNote"));
                }
            }
        };

        splashTread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            _active = false;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
