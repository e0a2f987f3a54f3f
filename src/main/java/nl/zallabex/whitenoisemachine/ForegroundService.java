/*
 * Plays a chosen noise from a foreground service. Each start command reads the noise title from
 * the "noiseType" extra, builds a notification whose tap opens MainActivity and whose action sends
 * MainActivity an "audio"="stop" extra, and promotes the service to foreground. It then starts the
 * shared NoiseRunnable on a new thread. The runnable is created once in onCreate and stopped in
 * onDestroy, which ends its write loop and releases its AudioTrack. Binding is not offered.
 */
package nl.zallabex.whitenoisemachine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {

    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    Thread m_noiseThread;

    private NoiseRunnable noiseRunnable;

    @Override
    public void onCreate() {
        super.onCreate();

        noiseRunnable = new NoiseRunnable(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The title must match one of the strings NoiseMachine.getNoise checks, or the runnable
        // plays white noise.
        String noiseName = intent.getStringExtra("noiseType");

        createNotificationChannel();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Intent stopIntent = new Intent(this, MainActivity.class);
        stopIntent.putExtra("audio", "stop");

        // Request code 1 keeps this PendingIntent separate from the content intent above, which
        // uses code 0; FLAG_UPDATE_CURRENT keeps its "audio" extra current.
        PendingIntent pendingStopIntent = PendingIntent.getActivity(this, 1, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("WHITE NOISE MACHINE")
                .setContentText("Playing audio: " + noiseName)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentIntent(pendingIntent)
                .setColor(0xff78b3bc)
                .addAction(R.drawable.icon_pause, "Stop audio", pendingStopIntent)
                .build();

        // A service started with startForegroundService must call startForeground soon afterwards,
        // or the system stops it.
        startForeground(1, notification);

        // The track must be playing before the thread writes to it, and the type must be set
        // before the thread reads it; the argument to start is not used.
        noiseRunnable.start(0);
        noiseRunnable.setNoiseType(noiseName);
        m_noiseThread = new Thread(noiseRunnable);
        m_noiseThread.start();

        // If the process is killed, the service is not restarted, so a null intent never reaches
        // the getStringExtra call above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stop() {
        noiseRunnable.stop();
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; creating a channel that already exists again has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
