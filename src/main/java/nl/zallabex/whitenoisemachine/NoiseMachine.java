/*
 * Fills one buffer of synthetic sound for a noise title and returns it as 16-bit PCM. Each title
 * selects a recipe built from Gaussian samples of the shared Random: sparse loud spikes, sine
 * amplitude modulation, iirj Butterworth filtering, or mixing with integer samples read from a raw
 * resource through Read2DArrayFromFile. Every branch ends in normalizeSnd, and unknown titles get
 * white noise. Filters are created for each call, so their state starts from zero in every buffer.
 */
package nl.zallabex.whitenoisemachine;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.Random;

import uk.me.berndporr.iirj.Butterworth;
import uk.me.berndporr.iirj.Cascade;

public class NoiseMachine {

    Random rnd = new Random();
    Context context;
    Read2DArrayFromFile wavReader;

    public NoiseMachine(Context context) {
        this.context = context;
        wavReader = new Read2DArrayFromFile(context);
    }

    public short[] getNoise(String type, int numSamples, int sampleRate) {

        float[] snd = new float[numSamples];

        if (type.equals("White noise")) {

            // white snd (equal power across all audible frequencies)
            snd = getWhiteNoise(numSamples);

        } else if (type.equals("Fire")) {

            // fire
            for (int i=0; i<numSamples; i++) {
                // Fire is a quiet bed with about a 2% chance per sample of a spike twenty times
                // louder, written into this sample and the next. The result is scaled by 100000
                // and mixed with the fire recording.
                snd[i] = (float)rnd.nextGaussian()/2;
                if (rnd.nextFloat() < 0.02) {
                    snd[i] = (float)rnd.nextGaussian()*10;
                    if (i + 1 < numSamples) {
                        snd[i+1] = (float)rnd.nextGaussian()*10;
                    }
                }
            }
            snd = sndWithWav(numSamples, snd, 100000, R.raw.fire);

        } else if (type.equals("Ocean")) {

            for (int i=0; i<numSamples; i++) {
                // Gaussian noise is symmetric, so multiplying by one sine period over the buffer
                // gives a loudness of |sin|: two swells per buffer, at a quarter and three
                // quarters of the way through. A constant floor at one fifth of that level sits
                // under them.
                snd[i] = (float)rnd.nextGaussian() * (float)Math.sin(2 * Math.PI * i / (numSamples)) + (float)rnd.nextGaussian()/5;
            }

        } else if (type.equals("Rain")) {

            for (int i=0; i<numSamples; i++) {
                // Rain is a very quiet bed in which about 10% of samples become drops 200 times
                // louder.
                snd[i] = (float)rnd.nextGaussian()/20;
                if (rnd.nextFloat() < 0.1) {
                    snd[i] = (float)rnd.nextGaussian()*10;
                }
            }

        } else if (type.equals("Train")) {

            for (int i=0; i<numSamples; i++) {
                // Integer division sets the modulation period; a 441000-sample buffer gives 8820
                // samples, or 0.2 s at 44100 Hz. A buffer smaller than 50 samples would divide by
                // zero.
                double x = 2 * Math.PI * i / (numSamples/50);
                snd[i] = (float)rnd.nextGaussian() + (float)rnd.nextGaussian() * (float)Math.sin(x);
            }
            Butterworth butterworth = new Butterworth();
            butterworth.lowPass(1, sampleRate, 1000.0 );
            snd = filterSnd(butterworth, numSamples, snd);

        } else if (type.equals("Pink noise")) {

            Butterworth butterworth = new Butterworth();
            // Pink noise here is white noise through a second-order 600 Hz low-pass.
            butterworth.lowPass(2, sampleRate, 600.0 );
            snd = filterNoise(butterworth, numSamples);

        } else if (type.equals("Fan")) {

            for (int i=0; i<numSamples; i++) {
                // The amplitude ramps from 0 to 699 and restarts every 700 samples, a pulse of
                // about 63 Hz at 44100 Hz.
                snd[i] = (float)rnd.nextGaussian() * (i%700);
            }

        } else if (type.equals("Motorcycle")) {

            for (int i=0; i<numSamples; i++) {
                // With 441000 samples the sine period is 4410 samples (10 Hz), and the |sin|
                // envelope gives 20 pulses per second before a third-order 1500 Hz low-pass.
                double x = 2 * Math.PI * i / (numSamples/100);
                snd[i] = (float)rnd.nextGaussian() * (float)Math.sin(x);
            }
            Butterworth butterworth = new Butterworth();
            butterworth.lowPass(3, sampleRate, 1500.0 );
            snd = filterSnd(butterworth, numSamples, snd);

        } else if (type.equals("Cat purr")) {

            for (int i=0; i<numSamples; i++) {
                // A period of numSamples/300, 1470 samples for a 10 s buffer, gives a 30 Hz throb.
                // It is low-passed at 800 Hz, scaled by 5000000 and mixed with the purr recording.
                double x = 2 * Math.PI * i / (numSamples/300);
                snd[i] = (float)rnd.nextGaussian()/3 + (float)rnd.nextGaussian() * (float)Math.sin(x);
            }
            Butterworth butterworth = new Butterworth();
            butterworth.lowPass(2, sampleRate, 800.0 );
            snd = filterSndWithWav(butterworth, numSamples, snd, 5000000, R.raw.purr);

        } else if (type.equals("Womb")) {

            // Noise at 500 times unit strength is laid over the recording.
            snd = noiseWithWav(R.raw.womb, numSamples, 500);

        } else if (type.equals("Wind")) {

            Butterworth butterworth = new Butterworth();
            // In iirj the band-pass arguments are the order, the sample rate, the centre frequency
            // and the band width: here 1000 Hz and 150 Hz wide.
            butterworth.bandPass(2, sampleRate, 1000.0, 150.0);
            snd = filterNoise(butterworth, numSamples);

        } else if (type.equals("Waterfall")) {

            Butterworth butterworth = new Butterworth();
            butterworth.lowPass(1, sampleRate, 1000.0 );
            snd = filterNoise(butterworth, numSamples);

        } else if (type.equals("Vacuum")) {

            snd = noiseWithWav(R.raw.vacuum, numSamples, 1000);

        } else if (type.equals("Car")) {

            snd = noiseWithWav(R.raw.car, numSamples, 1000);

        } else if (type.equals("Summer")) {

            Butterworth butterworth = new Butterworth();
            // A tenth-order, 100 Hz wide band around 5000 Hz gives a narrow high hiss.
            butterworth.bandPass(10, sampleRate, 5000.0, 100.0);
            snd = filterNoise(butterworth, numSamples);

        } else if (type.equals("Stoomtrein")) {

            for (int i=0; i<numSamples; i++) {
                // The sine period is a fifth of a second. The test below silences the modulated
                // part except when i modulo sampleRate is below sampleRate/10 or at least
                // sampleRate − sampleRate/15. At 44100 Hz that keeps samples 41160 to 44099 and 0
                // to 4409 of each second, one burst of about 0.17 s per second over a steady hiss.
                double x = 2 * Math.PI * i / (sampleRate/5);
                float wave = (float)rnd.nextGaussian() * (float)Math.sin(x);
                float noise = (float) (rnd.nextGaussian()/2);
                if ((i % sampleRate >= sampleRate/10) && ((i + sampleRate/15) % sampleRate >= sampleRate/15)) {
                    wave = 0;
                }
                snd[i] = noise + wave;
            }

        } else {

            // fallback
            snd = getWhiteNoise(numSamples);
        }

        // Every branch's raw floats, whatever their scale, are reduced to the same output level
        // here.
        return normalizeSnd(snd);
    }


    public float[] getWhiteNoise(int numSamples) {

        float[] snd = new float[numSamples];
        for (int i=0; i< numSamples; i++) {
            snd[i] = (float)rnd.nextGaussian();
        }
        return snd;
    }

    /**
     * wav must hold at least numSamples values; the empty array getWav returns on a missing file
     * makes this loop throw ArrayIndexOutOfBoundsException.
     */
    public float[] noiseWithWav(int resource, int numSamples, int strength) {

        int[] wav = getWav(resource);

        float[] snd = new float[numSamples];
        for (int i=0; i< numSamples; i++) {
            snd[i] = (float) rnd.nextGaussian() * strength + wav[i];
        }
        return snd;
    }

    /**
     * Runs the given noise through the filter, scales it by strength and adds the recording sample
     * by sample, with the same length rule as noiseWithWav.
     */
    public float[] filterSndWithWav(Cascade filter, int numSamples, float[] noise, int strength, int resource) {

        int[] wav = getWav(resource);

        float[] snd = new float[numSamples];

        for (int i=0; i<numSamples; i++) {
            snd[i] = (float)filter.filter(noise[i]) * strength + wav[i];
        }

        return snd;
    }

    /**
     * Returns an empty array when the reader throws FileNotFoundException, so callers that index
     * it fail instead.
     */
    public int[] getWav(int resource) {

        int[] wav = new int[]{};

        try {
            wav = wavReader.Read2DArrayFromFile2(resource);
        } catch (FileNotFoundException ex) {
            Log.d("reead", "" + ex);
            ex.printStackTrace();
        }

        return wav;
    }

    /**
     * Like filterSndWithWav but without filtering: the noise is scaled and added to the recording.
     */
    public float[] sndWithWav(int numSamples, float[] noise, int strength, int resource) {

        int[] wav = getWav(resource);

        float[] snd = new float[numSamples];

        for (int i=0; i<numSamples; i++) {
            snd[i] = noise[i] * strength + wav[i];
        }

        return snd;
    }

    /**
     * Fresh Gaussian samples are fed through the filter one at a time, so the filter's state
     * carries from each sample to the next.
     */
    public float[] filterNoise(Cascade filter, int numSamples) {

        float[] filtered = new float[numSamples];

        for (int i=0; i<numSamples; i++) {
            filtered[i] = (float)filter.filter(rnd.nextGaussian());
        }

        return filtered;
    }

    public float[] filterSnd(Cascade filter, int numSamples, float[] snd) {

        float[] filtered = new float[numSamples];

        for (int i=0; i<numSamples; i++) {
            filtered[i] = (float)filter.filter(snd[i]);
        }

        return filtered;
    }

    /**
     * Dividing by five times the peak leaves headroom. With a peak of 2.0 the divisor is 10, so a
     * 2.0 sample becomes 0.2 × 32767 = 6553. An all-zero buffer divides 0 by 0, and the NaN casts
     * to 0.
     */
    public short[] normalizeSnd(float[] snd) {
        // normalize
        float max = getMax(snd) * 5;
        short[] normalisedSnd = new short[snd.length];
        for (int i=0; i<snd.length; i++) {
            normalisedSnd[i] = (short)((snd[i]/max) * 32767);
        }
        return normalisedSnd;
    }

    /**
     * The scan starts at index 1, so the first sample never counts toward the peak; only the
     * absolute peak is returned.
     */
    public float getMax(float[] snd) {
        float min = 100; float max = -100;
        float absMax = 0;
        for (int i=1; i<snd.length; i++) {
            if (snd[i] > max) {
                max = snd[i];
            }
            if (snd[i] < min) {
                min = snd[i];
            }
            if (Math.abs(snd[i]) > absMax) {
                absMax = Math.abs(snd[i]);
            }
        }
        return absMax;
    }
}
