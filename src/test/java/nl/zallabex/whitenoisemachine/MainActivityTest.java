/*
 * Robolectric tests that open MainActivity through Start.launch and drive it with taps, touch
 * events, key events and notification intents. They check its views, its playing flag, saved
 * choices, and the service intents it starts and stops. Robolectric does not run a started service
 * by itself, so play builds ForegroundService from the recorded start intent. Tests destroy the
 * service controller when they are done.
 */
package nl.zallabex.whitenoisemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static int imageOf(ImageView view) {
        // Images are compared by the resource id each drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps play and runs the service that the tap starts, as Android would.
     */
    private static ServiceController<ForegroundService> play(MainActivity activity) {
        activity.btnPlay.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        return Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void launchShowsTheThumbnailsAndWhiteNoiseWithoutAutoStop() throws Exception {
        MainActivity activity = Start.launch().get();

        assertEquals(15, activity.scrollSounds.getChildCount());
        assertEquals("White noise", activity.noiseTitle.getText().toString());
        assertEquals(activity.noiseTypes[0].description, activity.noiseDescription.getText().toString());
        // The infinity sign is the text for no auto-stop timer.
        assertEquals("\u221E", activity.textTime.getText().toString());
    }

    @Test
    public void choosingANoiseShowsItStopsPlaybackAndIsRemembered() throws Exception {
        MainActivity activity = Start.launch().get();
        // The service is destroyed right away, yet the activity's playing flag stays true, so
        // these checks rest only on the activity's state.
        play(activity).destroy();

        // Tapping the noise already chosen keeps it playing.
        activity.scrollSounds.getChildAt(0).performClick();
        assertTrue(activity.playing);

        activity.scrollSounds.getChildAt(2).performClick();
        assertEquals("Ocean", activity.noiseTitle.getText().toString());
        assertEquals(activity.noiseTypes[2].description, activity.noiseDescription.getText().toString());
        assertEquals(R.drawable.ic_bgv_ocean, imageOf(activity.noiseImg));
        assertFalse(activity.playing);
        assertEquals(R.drawable.playbutton, imageOf(activity.btnPlay));

        // A fresh launch reads the saved choice back and shows it.
        assertEquals("Ocean", Start.launch().get().noiseTitle.getText().toString());
    }

    @Test
    public void playStartsTheServiceWithItsNotificationAndStopEndsIt() throws Exception {
        MainActivity activity = Start.launch().get();
        // Launching stops the service once already, as choosing the saved noise stops playback.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        ServiceController<ForegroundService> service = play(activity);

        assertEquals(R.drawable.stopbutton, imageOf(activity.btnPlay));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Playing audio: White noise", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop audio", notification.actions[0].title.toString());
        // The thread is kept before destroy so the test can check afterwards that destroying the
        // service ends it, waiting at most 5 s.
        Thread noiseThread = service.get().m_noiseThread;
        assertTrue(noiseThread.isAlive());

        activity.btnPlay.performClick();
        assertEquals(R.drawable.playbutton, imageOf(activity.btnPlay));
        assertEquals(ForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        service.destroy();
        noiseThread.join(5000);
        assertFalse(noiseThread.isAlive());
    }

    @Test
    public void durationBarSetsWhenPlaybackStopsByItself() throws Exception {
        MainActivity activity = Start.launch().get();

        // "∞" sets no timer.
        play(activity).destroy();
        // Idling three hours of virtual time runs any delayed tasks, and none of them stops
        // playback.
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS);
        assertTrue(activity.playing);

        // The user drags the bar to its left end: "10 sec", and playback stops.
        float y = activity.seekBar.getHeight() / 2f;
        // Touching at x = 0 sets the bar to its minimum, which the activity shows as "10 sec".
        // Changing the duration while playing stops playback.
        activity.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        activity.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals("10 sec", activity.textTime.getText().toString());
        assertFalse(activity.playing);

        play(activity).destroy();
        // Playback is still on after 9 s and off after 10 s, so the timer counts from when play
        // was tapped.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(activity.playing);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.playing);
        assertEquals(R.drawable.playbutton, imageOf(activity.btnPlay));
    }

    @Test
    public void volumeBarAndVolumeKeysFollowTheMusicStream() throws Exception {
        MainActivity activity = Start.launch().get();
        AudioManager audioManager = activity.getSystemService(AudioManager.class);

        // Moving the bar sets STREAM_MUSIC, and a volume key raises the stream by one step and
        // moves the bar to match.
        activity.seekBarVolume.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, activity.seekBarVolume.getProgress());
    }

    @Test
    public void notificationStopActionStopsPlayback() throws Exception {
        ActivityController<MainActivity> controller = Start.launch();
        ServiceController<ForegroundService> service = play(controller.get());

        Notification.Action stop = shadowOf(service.get()).getLastForegroundNotification().actions[0];
        // The intent saved in the Stop action's PendingIntent is delivered as a new intent, as a
        // tap on the notification button would deliver it.
        controller.newIntent(shadowOf(stop.actionIntent).getSavedIntent());
        assertFalse(controller.get().playing);
        assertEquals(R.drawable.playbutton, imageOf(controller.get().btnPlay));
        service.destroy();
    }

    @Test
    public void rateDialogShowsOnceLaunchesAndDaysAreReachedAndRateNowOpensTheStore() throws Exception {
        // The first launch makes the count 1 and saves the current time, so no dialog shows.
        Start.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Enough launches, but not enough days since the first one.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        prefs.edit().putLong("launch_count", 100).commit();
        Start.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A first-launch time of 1 ms lies far more than three days in the past, so both
        // conditions now hold.
        prefs.edit().putLong("date_firstlaunch", 1).commit();
        MainActivity activity = Start.launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted, so the started activity is
        // recorded.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=nl.zallabex.whitenoisemachine", store.getDataString());

        // reset clears the recorded dialog, so a null afterwards shows that no new dialog was
        // built once "Rate now" had set the flag.
        ShadowAlertDialog.reset();
        Start.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
