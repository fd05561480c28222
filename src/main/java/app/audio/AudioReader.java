/*
 * Runs on its own thread, repeatedly reading blocks of little-endian PCM bytes from an
 * AudioRecord. Each frame is converted to a double scaled by 1/32768, and each converted block
 * goes to the owning PitchRecorder through setSamples. The loop ends only after requestStop is
 * called and the current blocking read returns.
 */
package app.audio;

import android.media.AudioRecord;

public class AudioReader implements Runnable {
    private AudioRecord audioSource;
    private PitchRecorder owner;
    private int frameSize;
    private int frameCount;
    private volatile boolean stopped = false;

    public AudioReader(AudioRecord audioSource, int frameSize,
                       int frameCount, PitchRecorder owner) {
        this.frameSize = frameSize;
        this.frameCount = frameCount;
        this.owner = owner;
        this.audioSource = audioSource;
    }

    public void requestStop() {
        stopped = true;
    }

    @Override
    public void run() {
        while (!stopped) {
            byte[] buf = new byte[frameCount * frameSize];
            int totalRead = audioSource.read(buf, 0, frameCount * frameSize);
            // result is a new array on every pass, so a block already handed to the owner is never
            // overwritten. When the read returns fewer bytes, or a negative error code, the
            // unfilled entries stay 0.0.
            double[] result = new double[frameCount];
            int frame = 0;
            for(int i = 0; i < totalRead - frameSize + 1; i += frameSize) {
                double sample = 0.0;
                for(int c = 0; c < frameSize; c++) {
                    int shifted = buf[i + c];
                    if (c < frameSize - 1 || frameSize == 1) { // Lower bytes are unsigned; the highest byte keeps the sign
                        shifted = shifted & 255;
                    }
                    // Bytes are combined low byte first. With frameSize 2, bytes 0x00 and 0x80
                    // give 0 + (-128 << 8) = -32768, which scales to -1.0; bytes 0xFF and 0x7F
                    // give 255 + 32512 = 32767, just under 1.0.
                    sample += shifted << (c * 8);
                }

                result[frame] = sample / 32768;
                frame++;
            }
            owner.setSamples(result);
        }
    }
}
