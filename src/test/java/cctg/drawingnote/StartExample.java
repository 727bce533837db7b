/*
 * Runs the app's launch path under Robolectric and prints what comes up, without asserting
 * anything. It resolves the launcher intent to the splash activity and polls up to ten seconds for
 * the activity that the splash starts. It then builds that activity from the same intent and
 * prints its class, title and options menu titles. activityFor turns an intent into a class
 * through the package manager, so the manifest decides which screens are built.
 */
package cctg.drawingnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and prints the screen that is up after the splash.
 * Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void start() throws Exception
    {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage limits resolution to this app's own launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(activityFor(pm, launch), launch).setup().get();
        System.out.println("launcher started " + splash.getClass().getSimpleName());

        // the splash waits 2000 ms on its own thread, then starts the next screen
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms until a start is recorded or ten seconds pass.
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built with the started intent, so the screen sees any extras the splash added.
        Activity screen = Robolectric.buildActivity(activityFor(pm, next), next).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            System.out.println("menu item: " + menu.getItem(i).getTitle());
        }
    }

    private static Class<? extends Activity> activityFor(PackageManager pm, Intent intent) throws Exception
    {
        ResolveInfo info = pm.resolveActivity(intent, 0);
        // Loads the resolved activity class by name; asSubclass throws if it is not an Activity.
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }
}
