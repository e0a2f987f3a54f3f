/*
 * Damped-cosine interpolation f(t) = 1 − e^(−t/amplitude)·cos(frequency·t), which starts at 0 and
 * swings around 1 before settling; amplitude 0.2 and frequency 5 give about 0.998 at t = 1.
 */
package nl.zallabex.whitenoisemachine;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {

    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
