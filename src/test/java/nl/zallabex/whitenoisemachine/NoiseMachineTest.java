/*
 * Checks that every listed noise, and the fallback for an unknown title, yields a 10-second buffer
 * that is not near-silent. Also checks that the WAV reader returns signed samples from the fire
 * resource.
 */
package nl.zallabex.whitenoisemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoiseMachineTest {

    @Test
    public void everyNoiseFillsTheServiceBufferAndUnknownTitlesFallBackToWhiteNoise() {
        NoiseMachine noiseMachine = new NoiseMachine(RuntimeEnvironment.getApplication());

        for (NoiseType type : new MainActivity().noiseTypes) {
            // 441000 samples at 44100 Hz is 10 s.
            assertAudible(type.title, noiseMachine.getNoise(type.title, 441000, 44100));
        }
        assertAudible("No such noise", noiseMachine.getNoise("No such noise", 441000, 44100));
    }

    private static void assertAudible(String title, short[] snd) {
        assertEquals(title, 441000, snd.length);
        int peak = 0;
        for (short sample : snd) {
            peak = Math.max(peak, Math.abs(sample));
        }
        // A peak above 1000, out of 32767, rules out silence and near-silence.
        assertTrue(title, peak > 1000);
    }

    @Test
    public void wavReaderGivesTheSignedSamplesAfterTheHeader() throws Exception {
        int[] wav = new Read2DArrayFromFile(RuntimeEnvironment.getApplication()).Read2DArrayFromFile2(R.raw.fire);

        // fire.wav holds 10 s of a 441 Hz tone at a tenth of full scale.
        assertEquals(441000, wav.length);
        int min = 0, max = 0;
        for (int sample : wav) {
            min = Math.min(min, sample);
            max = Math.max(max, sample);
        }
        // A tenth of full scale is about 3277, so these bounds check both the decoded scale and
        // the sign of the samples.
        assertTrue(max > 3200 && max < 3300);
        assertTrue(min < -3200 && min > -3300);
    }
}
