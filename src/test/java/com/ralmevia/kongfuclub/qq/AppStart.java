/*
 * Prints the chain of screens the app opens by itself under Robolectric and asserts nothing. It
 * prints the application class first, then one line per activity, marked when that activity closed
 * itself during setup.
 */
package com.ralmevia.kongfuclub.qq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start with Robolectric as its Android host, not a test:
 * mvn -q test -Dtest=AppStart -Drobolectric.logging=stdout
 * It opens the manifest's launcher activity, then each activity that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("App: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The class is loaded from the intent's component, so every intent followed here must
            // name one.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen up: " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            // Reads the oldest started intent not yet taken; null, when the screen started
            // nothing, ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
