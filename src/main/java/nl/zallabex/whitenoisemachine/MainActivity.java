/*
 * Main screen of the noise player. It builds a row of thumbnails from noiseTypes, using each array
 * index as the view id and as the value saved under "noise". Selecting a thumbnail shows the
 * noise's picture and text, enlarges and bounces the thumbnail, stops playback and saves the
 * choice. The play button starts or stops ForegroundService with the selected title, and an
 * optional Handler timer stops it after the chosen duration. A notification action reaches
 * onNewIntent to stop playback, and the volume slider and volume keys both drive the music stream.
 */
package nl.zallabex.whitenoisemachine;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import nl.zallabex.whitenoisemachine.AppRater.AppRater;

public class MainActivity extends AppCompatActivity {

    AudioManager audioManager;
    SeekBar seekBar;
    SeekBar seekBarVolume;
    ImageView btnPlay;
    TextView textTime;
    TextView noiseTitle;
    TextView noiseDescription;
    ImageView noiseImg;
    /**
     * Mirrors the play button icon; togglePlay flips it and stopPlaying clears it.
     */
    Boolean playing = false;
    /**
     * Stays null until the first timed playback; it then holds the pending auto-stop callback.
     */
    Handler handler;
    /**
     * Screen height in pixels. setThumbSize uses it, so it is set before addNoiseThumbs runs.
     */
    int height;
    LinearLayout scrollSounds;
    NoiseType selectedNoise;
    /**
     * The duration seek bar's progress, an index into both arrays below; the default 9 selects the
     * infinity option.
     */
    Integer duration = 9;
    String[] durationOptions = {"10 sec","30 sec","1 min","3 min","5 min","10 min", "30 min","1 hr","2 hr","\u221E"};
    /**
     * Parallel to durationOptions: the same index gives the label and the stop delay in
     * milliseconds, so both arrays must stay the same length. For example, index 2 gives "1 min"
     * and 60000 ms, and the last entry, 0, means no timer.
     */
    int[] durationOptionsNr = {10000,30000,60*1000,180*1000,300*1000,600*1000, 1800000,3600000,7200000,0};

    /**
     * Array order sets each thumbnail's view id and the index saved in preferences, so reordering
     * changes which noise a saved index restores. Each title is also sent to the service and
     * matched by NoiseMachine.getNoise.
     */
    NoiseType[] noiseTypes = {
            new NoiseType("White noise", R.drawable.ic_bgv_white, "The continuous buzz of white noise consists of all audible frequencies at equal intensity. It can improve sleep by masking background sounds"),
            new NoiseType("Pink noise", R.drawable.ic_bgv_pink, "Pink noise is believed to ensure a longer period of uninterrupted sleep. Compared to white noise, low frequencies are more pronounced in pink noise."),
            new NoiseType("Ocean", R.drawable.ic_bgv_ocean, "The soothing sound of waves crashing on the beach are a natural source of white noise, helping you to block out distractions and relax."),
            new NoiseType("Rain", R.drawable.ic_bgv_rain, "The rhythmic and non-stop ticking sound of rain is believed to relax the brain, and can therefore improve sleep."),
            new NoiseType("Car", R.drawable.ic_bgv_car, "The sound of a driving car closely resembles white noise and can be very relaxing and comforting at night."),
            new NoiseType("Motorcycle", R.drawable.ic_bgv_moped, "The white noise produced by the engine of a motorcycle can help you fall asleep by masking environmental noises of the night."),
            new NoiseType("Fan", R.drawable.ic_bgv_fan, "Listen to this natural soothing white noise created by a whirring fan, masking distracting background sounds."),
            new NoiseType("Summer", R.drawable.ic_bgv_hopper, "Close your eyes, breathe deeply and and lose yourself in your imagination of a never-ending summer night."),
            new NoiseType("Waterfall", R.drawable.ic_bgv_waterfall, "A powerful waterfall is a natural variant of a deep white noise, that can help with falling asleep."),
            new NoiseType("Vacuum", R.drawable.ic_bgv_vacuum, "The sound of a distant vacuum cleaner  is great for relaxation, meditation, falling\u00a0asleep\u00a0and blocking out distracting noises."),
            new NoiseType("Train", R.drawable.ic_bgv_train, "The hypnotic noise produced by a moving train can be seen as a symphony of filtered white noises, known to induce relaxation and sleep"),
            new NoiseType("Fire", R.drawable.ic_bgv_fire, "A crackling fireplace provides a natural alternative to standard white noise and can help to getter better and adequate sleep."),
            new NoiseType("Womb", R.drawable.ic_bgv_womb, "Discover the calming effect of noises in the womb, a natural source of white noise with the sound of a distant heart beat."),
            new NoiseType("Wind", R.drawable.ic_bgv_wind, "Block out all the audible distractions around you with this sound of the wind which is considered a natural form of white noise."),
            new NoiseType("Cat purr", R.drawable.ic_bgv_cat, "If you have trouble falling asleep, try listening to the sound of a purring cat."),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Follows the system dark-mode setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        seekBar = findViewById(R.id.seekBar);
        seekBarVolume = findViewById(R.id.seekBarVolume);
        scrollSounds = findViewById(R.id.scrollSounds);
        textTime = findViewById(R.id.textTime);
        noiseTitle = findViewById(R.id.noiseTitle);
        noiseDescription = findViewById(R.id.noiseDescription);
        noiseImg = findViewById(R.id.noiseImg);
        btnPlay = findViewById(R.id.btnPlay);

        // The play button's height is half the screen width.
        btnPlay.getLayoutParams().height = width/2;

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The auto-stop timer is only scheduled when playback starts, so moving the
                // duration slider stops playback rather than rescheduling the timer.
                stopPlaying();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textTime.setText(durationOptions[progress]);
                duration = progress;
            }
        });

        // The thumbnails must exist before the saved index is looked up with getChildAt below.
        addNoiseThumbs();
        initControls();

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });

        // select previous noise
        int prev = SharedPreferencesClass.getInt(MainActivity.this, "noise");
        // The saved value is both a child position and an array index. selectedNoise is still null
        // here, so selectNoise runs fully, including stopPlaying, and a launch also stops any
        // running service.
        selectNoise(scrollSounds.getChildAt(prev), noiseTypes[prev]);

        AppRater.app_launched(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The notification's stop action arrives here with the value "stop".
        String audio = intent.getStringExtra("audio");
        if (audio != null) {
            if (audio.equals("stop")) {
                stopPlaying();
            }
        }
    }

    /**
     * The view id i is what the click handler uses to find noiseTypes[i] again and what
     * selectNoise saves.
     */
    private void addNoiseThumbs() {

        for (int i=0; i<noiseTypes.length; i ++) {

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(noiseTypes[i].img);

            setThumbSize(imageView);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setId(i);
            imageView.setBackgroundResource(R.drawable.round);
            // Clipping to the round background's outline gives each thumbnail rounded corners.
            imageView.setClipToOutline(true);

            scrollSounds.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectNoise(v, noiseTypes[v.getId()]);
                }
            });
        }
    }

    private void setThumbSize(View v) {
        // Each thumbnail is a square one tenth of the screen height, with a top margin of one
        // fiftieth; a 2000 px screen gives 200 px thumbnails with 40 px gaps.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height/10, height/10);
        params.setMargins(0, height/50,0,0);
        v.setLayoutParams(params);
    }

    private void selectNoise(final View v, NoiseType noiseType) {

        // Selections are compared by reference, so tapping the current noise does nothing, and in
        // particular does not stop playback.
        if (selectedNoise == noiseType) {
            return;
        }

        // animate noise image
        ValueAnimator anim = ValueAnimator.ofFloat(50f, 0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value falls from 50 to 0, so the scale eases from 1.25 down to 1.0 over 200
                // ms.
                float scale = 1 + (((float)animation.getAnimatedValue())/200);

                noiseImg.setScaleX(scale);
                noiseImg.setScaleY(scale);
            }
        });
        anim.start();

        selectedNoise = noiseType;
        noiseImg.setImageResource(noiseType.img);
        noiseTitle.setText(noiseType.title);
        noiseDescription.setText(noiseType.description);

        // reset icon sizes
        for (int i=0; i<scrollSounds.getChildCount(); i ++) {
            // New LayoutParams for every thumbnail undo the previous enlargement, so the growth
            // below never compounds.
            setThumbSize(scrollSounds.getChildAt(i));
        }

        // resize icon
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Integer math grows the thumbnail by 10/9; a 200 px thumbnail becomes 222 px.
        lp.height = lp.height * 10 / 9;
        lp.width = lp.width * 10 / 9;
        v.setLayoutParams(lp);
        ((ImageView)v).setColorFilter(null);

        // Attach a bounce interpolator to the view
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.bounce_interpolator);

        // amplitude and frequency of the bounce
        double amp = 0.2;
        // An amplitude of 0.2 and a frequency of 5 give a short, quickly damped bounce.
        anim1.setInterpolator(new MyBounceInterpolator(amp, 5));

        v.startAnimation(anim1);
        // A new selection only plays after the next press of the play button.
        stopPlaying();

        // The view id equals the noiseTypes index, which onCreate reads back on the next launch.
        SharedPreferencesClass.insertInt(MainActivity.this, "noise", v.getId());
    }

    /**
     * Can be called when nothing is playing: the handler check skips a null timer, and stopService
     * simply returns false if the service isn't running.
     */
    private void stopPlaying() {
        playing = false;
        btnPlay.setImageResource(R.drawable.playbutton);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        Intent serviceIntent = new Intent(this, ForegroundService.class);
        stopService(serviceIntent);
    }

    private void togglePlay() {

        playing = !playing;

        if (playing) {
            btnPlay.setImageResource(R.drawable.stopbutton);

            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("noiseType", selectedNoise.title);

            // ContextCompat uses startForegroundService on API 26 and above, and startService
            // below that.
            ContextCompat.startForegroundService(this, serviceIntent);

            // stopping player after some duration
            final int milliseconds = durationOptionsNr[duration];
            // The infinity option maps to 0 ms, so no timer is scheduled.
            if (milliseconds > 0) {
                if (handler != null) {
                    // Clears any earlier timer so it can't stop this new session early.
                    handler.removeCallbacksAndMessages(null);
                }
                // Created on the main thread, so the delayed stopPlaying runs on the UI thread.
                handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        stopPlaying();
                    }
                }, milliseconds);
            }
        } else {
            stopPlaying();
        }
    }

    /**
     * The slider's range is the device's maximum music volume, and it starts at the current level.
     * Its changes set the volume without showing system UI. If any step throws, the exception is
     * only printed and the slider may be left without a listener.
     */
    private void initControls() {
        try {
            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            seekBarVolume
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning true consumes the volume keys, so the system does not adjust the volume a second
     * time; FLAG_SHOW_UI still shows the system volume panel.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            // The key is applied here first, so the slider reads the changed volume.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                            : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            // setProgress also fires the slider listener, which sets the stream to the same value
            // it already has.
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
