/*
 * A test class that opens MainActivity the way a launcher would and prints its noise title,
 * description and stop time. Its launch method is shared by the other tests.
 */
package nl.zallabex.whitenoisemachine;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric stands in for the phone, whose launcher opens the activity that the
 * manifest names for ACTION_MAIN and CATEGORY_LAUNCHER. Prints what the screen then shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Launches the app as the phone's launcher does and brings it to resumed.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's ACTION_MAIN and CATEGORY_LAUNCHER activity. The
        // cast is unchecked because the class comes from that name.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void start() throws ClassNotFoundException {
        MainActivity activity = launch().get();
        System.out.println("Noise: " + activity.noiseTitle.getText());
        System.out.println(activity.noiseDescription.getText());
        System.out.println("Stops after: " + activity.textTime.getText());
    }
}
