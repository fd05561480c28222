/*
 * Stand-in for the device's microphone: a sound source for Robolectric's ShadowAudioRecord that
 * plays a sine of one frequency as 16-bit little-endian mono PCM at the recorder's sample rate,
 * going on from one read to the next, and in real time when the read blocks.
 */
package host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private final double frequency;
    private final int sampleRate;
    private long position;

    private Microphone(double frequency, int sampleRate) {
        this.frequency = frequency;
        this.sampleRate = sampleRate;
    }

    /** From now on every AudioRecord hears a sine of this frequency in Hz; 0 is silence. */
    public static void play(double frequency) {
        Map<AudioRecord, Microphone> sources = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record ->
                sources.computeIfAbsent(record, r -> new Microphone(frequency, r.getSampleRate())));
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        for (int i = 0; i + 1 < size; i += 2) {
            double wave = Math.sin(2 * Math.PI * frequency * position++ / sampleRate);
            short sample = (short) Math.round(wave * Short.MAX_VALUE / 2);
            data[offset + i] = (byte) sample;
            data[offset + i + 1] = (byte) (sample >> 8);
        }
        if (blocking) {
            try {
                // The read sleeps for as long as its samples would play, so a blocking read of
                // 4410 bytes at 44100 Hz takes 50 ms.
                Thread.sleep(size / 2 * 1000L / sampleRate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }
}
