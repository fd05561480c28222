/*
 * Exercises the audio package under Robolectric. It checks how AudioConfig's detection range and
 * pause depend on core count and sample rate, whether the pitch detector finds a known sine and
 * reports 0 for silence, and how the reader turns little-endian 16-bit PCM bytes into samples
 * scaled by 1/32768.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void configDependsOnCoresAndSampleRate() {
        AudioConfig single = AudioConfig.create(1, 44100);
        assertEquals("C2 C7 0", single.getLowFrequency().getLabel() + " "
                + single.getHighFrequency().getLabel() + " " + single.getPauseMillis());
        AudioConfig many = AudioConfig.create(8, 8000);
        assertEquals("A1 B7 30", many.getLowFrequency().getLabel() + " "
                + many.getHighFrequency().getLabel() + " " + many.getPauseMillis());
        // Zero cores and a 22050 Hz sample rate are both expected to give no config.
        assertNull(AudioConfig.create(0, 44100));
        assertNull(AudioConfig.create(2, 22050));
    }

    @Test
    public void detectorFindsTheFrequencyOfASineAndNoneInSilence() {
        AudioConfig config = AudioConfig.create(2, 44100);
        PitchDetector detector = new PitchDetector(44100, config.getLowFrequency(), config.getHighFrequency());
        double[] window = new double[1600];
        for (int i = 0; i < window.length; i++) {
            // A 196 Hz sine sampled at 44100 Hz over 1600 samples spans about 7.1 periods, and the
            // detector must land within 0.5 Hz.
            window[i] = Math.sin(2 * Math.PI * 196 * i / 44100);
        }
        assertEquals(196, detector.detectPitch(window), 0.5);
        // All-zero input must yield exactly 0, the value PitchListener treats as no pitch.
        assertEquals(0, detector.detectPitch(new double[1600]), 0);
    }

    @Test
    public void readerDecodesLittleEndianFramesAndDropsAPartialOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Seven bytes make three whole frames plus one lone byte: 00 80 is -32768, ff 7f
                // is 32767 and 01 00 is 1, each divided by 32768.
                byte[] pcm = {0x00, (byte) 0x80, (byte) 0xff, 0x7f, 0x01, 0x00, 0x7f};
                System.arraycopy(pcm, 0, data, offset, pcm.length);
                return pcm.length;
            }
        });
        final double[][] decoded = new double[1][];
        final AudioReader[] reader = new AudioReader[1];
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PitchRecorder owner = new PitchRecorder(null, AudioConfig.create(2, 44100), activity) {
            @Override
            public void setSamples(double[] samples) {
                decoded[0] = samples;
                // Stopping from inside the callback lets run() return after the first batch. The
                // one-element arrays let the anonymous subclass reach the reader and hand back the
                // samples.
                reader[0].requestStop();
            }
        };
        reader[0] = new AudioReader(new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000), 2, 4, owner);
        reader[0].run();
        // Four values are expected with the last one 0, so the odd 0x7f byte never becomes a
        // sample.
        assertArrayEquals(new double[]{-1, 32767 / 32768.0, 1 / 32768.0, 0}, decoded[0], 1e-12);
    }
}
