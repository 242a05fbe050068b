package com.aldedor.cryptoertalk;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app in Robolectric from its launcher as a phone does (BaseApp, then
 * the manifest's launcher activity) with the replacement servers of stubs/ on this machine, follows
 * each screen the app opens, and prints the screen reached. Run by name only:
 * mvn -B test -Dtest=Launch
 */
public class Launch extends JobTestBase {

    @Test
    public void fromLauncher() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // Follows each started activity until a screen starts none. getNextStartedActivity returns
        // null at that point.
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen opened: " + screen.getClass().getSimpleName());
            // 3.5 s of main-looper time lets posted or delayed work, such as a timed hand-off to
            // the next screen, run before the next check.
            idleFor(3500);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
    }
}
