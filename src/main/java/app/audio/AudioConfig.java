/*
 * Chooses recording parameters for pitch tracking from the device. pickSampleRate probes which
 * rate the recorder accepts, and countCpuCores counts the core directories under
 * /sys/devices/system/cpu/. create then maps that rate and core count to a low and high note, a
 * pause in milliseconds and a channels value. The object has no setters, so after create it is
 * only read.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import guitar.tuning.Note;

public class AudioConfig {
    private int pauseMillis;
    private int sampleRate;
    private Note lowFrequency;
    private Note highFrequency;
    private int channels;

    private AudioConfig(Note lowFrequency, Note highFrequency,
                        int pauseMillis, int channels, int sampleRate) {
        this.lowFrequency = lowFrequency;
        this.highFrequency = highFrequency;
        this.pauseMillis = pauseMillis;
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    /**
     * getMinBufferSize returns a negative error code for an unsupported configuration. So 8000 is
     * chosen only when 44100 fails and 8000 succeeds; if both fail, 44100 is still returned.
     */
    public static int pickSampleRate() {
        if (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0 &&
                AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
            return 8000;
        } else {
            return 44100;
        }
    }

    /**
     * Only 44100 and 8000 are handled, and only core counts of at least 1; anything else returns
     * null. For example, 8000 with 2 cores gives notes A1 to B7, a 20 ms pause and channels 4. At
     * either rate, more cores give a longer pause and a larger channels value, and 8000 adds 10 ms
     * over 44100 for the same core count.
     */
    public static AudioConfig create(int cpus, int sampleRate) {
        if (sampleRate == 44100) {
            if (cpus == 1) {
                return new AudioConfig(Note.parse("C2"), Note.parse("C7"),
                        0, 2, sampleRate);
            } else if (cpus == 2) {
                return new AudioConfig(Note.parse("A1"), Note.parse("C8"),
                        10, 3, sampleRate);
            } else if (cpus > 2) {
                return new AudioConfig(Note.parse("B1"), Note.parse("C8"),
                        20, 4, sampleRate);
            }
        } else if (sampleRate == 8000) {
            if (cpus == 1) {
                return new AudioConfig(Note.parse("A1"), Note.parse("B7"),
                        10, 3, sampleRate);
            } else if (cpus == 2) {
                return new AudioConfig(Note.parse("A1"), Note.parse("B7"),
                        20, 4, sampleRate);
            } else if (cpus > 2) {
                return new AudioConfig(Note.parse("A1"), Note.parse("B7"),
                        30, 5, sampleRate);
            }
        }

        return null;
    }

    public static int countCpuCores() {
        class CpuCoreFilter implements FileFilter
        {
            @Override
            public boolean accept(File pathname)
            {
                // Only names such as cpu0 or cpu12 count; entries like cpufreq fail because
                // matches requires the whole name to fit the pattern.
                if(Pattern.matches("cpu[0-9]+", pathname.getName()))
                {
                    return true;
                }
                return false;
            }
        }

        // Any exception, including the NullPointerException raised when listFiles returns null for
        // an unreadable directory, falls through to a default of one core.
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuCoreFilter());
            return files.length;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public Note getHighFrequency() {
        return highFrequency;
    }

    public Note getLowFrequency() {
        return lowFrequency;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getPauseMillis() {
        return pauseMillis;
    }
    public int getChannels() {
        return channels;
    }
}
