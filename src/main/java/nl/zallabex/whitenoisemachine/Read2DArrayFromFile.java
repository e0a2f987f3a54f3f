/*
 * Loads a raw resource fully into memory, skips a fixed 44-byte header and decodes each following
 * byte pair as a little-endian signed 16-bit sample, widened into an int array. Any IOException
 * while reading is rethrown as FileNotFoundException.
 */
package nl.zallabex.whitenoisemachine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw WAV resource: 16-bit little-endian PCM, mono, 44100 Hz.
 */
public class Read2DArrayFromFile {

    /**
     * The samples start right after the 44-byte header of a plain PCM WAV file.
     */
    static final int HEADER_SIZE = 44;
    Context context;

    public Read2DArrayFromFile(Context context) {
        this.context = context;
    }

    /**
     * Returns one int per sample, in the range of a short.
     */
    public int[] Read2DArrayFromFile2(int resource) throws FileNotFoundException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = context.getResources().openRawResource(resource)) {
            // read returns -1 at end of stream, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            throw new FileNotFoundException(ex.toString());
        }

        byte[] wav = bytes.toByteArray();
        // A trailing odd byte is dropped. A resource shorter than the header gives an empty array
        // rather than a negative size.
        int[] samples = new int[Math.max(0, (wav.length - HEADER_SIZE) / 2)];
        for (int i = 0; i < samples.length; i++) {
            int at = HEADER_SIZE + 2 * i;
            // The low byte is masked to 0..255 and the high byte keeps its sign, so 0x00,0x80
            // gives -32768 and 0xFF,0x7F gives 32767.
            samples[i] = (short) ((wav[at] & 0xff) | (wav[at + 1] << 8));
        }
        return samples;
    }
}
