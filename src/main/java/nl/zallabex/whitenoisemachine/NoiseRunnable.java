/*
 * Streams generated noise to an AudioTrack on its own thread. The constructor opens a mono 16-bit
 * 44.1 kHz streaming track, whose buffer of SAMPLE_RATE × 10 bytes holds 5 s of audio. run keeps
 * asking NoiseMachine for 441000 samples (10 s) and writes each batch, and a blocking write paces
 * the loop. Callers set the type and call start before the thread runs. stop sets the volatile
 * flag and releases the track, so an instance can't be played again after that.
 */
package nl.zallabex.whitenoisemachine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class NoiseRunnable implements Runnable {

    AudioTrack m_audioTrack;
    volatile boolean m_stop = false;
    int bufferSize;
    String noiseType;
    final int SAMPLE_RATE = 44100;
    Context context;
    NoiseMachine noiseMachine;

    public NoiseRunnable(Context context) {
        this.context = context;
        noiseMachine = new NoiseMachine(context);

        bufferSize = SAMPLE_RATE * 10;
        m_audioTrack =
                new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    public void run() {

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        while (!m_stop) {

            short[] snd = noiseMachine.getNoise(noiseType, bufferSize, SAMPLE_RATE);
            m_audioTrack.write(snd, 0, snd.length);
        }
    }

    void setNoiseType(String type) {
        noiseType = type;
    }

    void start(Integer priority) {
        m_stop = false;
        m_audioTrack.play();
    }

    void stop() {
        m_stop = true;
        m_audioTrack.flush();
        m_audioTrack.stop();
        m_audioTrack.release();
    }

}
