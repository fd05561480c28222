/*
 * Ties audio capture to pitch reporting. The constructor opens an AudioRecord and creates an
 * AudioReader and a PitchDetector. run starts recording and launches the reader on a new thread,
 * then loops: it takes the newest sample block, detects its pitch and passes the result to the
 * listener. The two threads share only the samples field, guarded by this object's lock, and the
 * volatile flags. run blocks until stopRecording is called from another thread; stopRecording
 * stops the reader, waits for it and releases the recorder.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

import f0.PitchListener;

public class PitchRecorder implements Runnable {
    private AudioRecord recorder;
    private volatile Thread readerThread;
    private PitchListener listener;
    private AudioConfig config;
    private PitchDetector pitchDetector;
    private AudioReader reader;
    private int windowSize;
    private int bufferLength;
    private volatile boolean stopRequested;
    private volatile boolean finished;
    private double[] samples;

    private Activity activity;

    public PitchRecorder(PitchListener listener, AudioConfig config, Activity activity) {
        this.listener = listener;
        this.config = config;
        this.activity = activity;
        // The window spans about one period of the lowest note and the buffer spans two. Example:
        // 44100 Hz with a 55 Hz low note gives windowSize (int)(801.8 - 1) = 800 and bufferLength
        // 1600. That is longer than the detector's maxLag of 802 plus one, so every lag has
        // overlapping samples.
        windowSize = (int)(config.getSampleRate() / config.getLowFrequency().getFrequency() - 1);
        bufferLength = windowSize * 2;
        initRecorder();
        // frameSize 2 matches the 16-bit PCM encoding, so each read asks for bufferLength samples,
        // 3200 bytes in the example above.
        reader = new AudioReader(recorder, 2, bufferLength, this);
        pitchDetector = new PitchDetector(config.getSampleRate(), config.getLowFrequency(), config.getHighFrequency());
    }

    /**
     * Releases any recorder already held before opening a new one; from the constructor this call
     * does nothing because recorder is still null.
     */
    private void initRecorder() {
        releaseRecorder();

        Log.d("AUDIORECORD", "SAAAAAAAMPLE RATE:" + config.getSampleRate());
        // The constructor throws unless the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException();
        }

        // Falls back to a second source when the first recorder is uninitialized, releasing the
        // first, and throws if both fail.
        recorder = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, config.getSampleRate(),
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000);
        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Log.d("AUDIORECORD", "HELLO"+ config.getSampleRate());
            recorder.release();
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(),
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000);
        }
        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Log.d("AUDIORECORD", "HELLO"+ config.getSampleRate());
            throw new IllegalStateException();
        }
    }

    /**
     * recorder is set to null after release, so a second call does nothing.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The pending block is copied and cleared under the lock, so each block the reader delivers is
     * processed at most once. Returns null when no new block has arrived since the last call.
     */
    public double[] takeSamples() {
        double[] result = null;
        synchronized (this) {
            if (samples != null) {
                result = Arrays.copyOf(samples, samples.length);
            }
            samples = null;
        }
        return result;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Replaces any block not yet taken. When detection falls behind, older blocks are dropped and
     * only the newest is analysed.
     */
    public void setSamples(double[] samples) {
        synchronized (this) {
            this.samples = samples;
        }
    }

    /**
     * Setting the flag also ends the loop in run, which then sets finished; isFinished lets a
     * caller check for that.
     */
    public void stopRecording() {
        stopRequested = true;
        if (reader != null) {
            reader.requestStop();
        }
        // The reader finishes its current read before the recorder is released.
        if (readerThread != null) {
            try {
                readerThread.join();
            } catch (InterruptedException e) { ; }
        }
        releaseRecorder();
    }

    @Override
    public void run() {
        // run resets the stop flag here, so a stop requested before run starts is cleared and does
        // not take effect.
        stopRequested = false;
        finished = false;
        samples = null;

        try {
            recorder.startRecording();
            readerThread = new Thread(reader);
            readerThread.start();
        } catch (IllegalStateException e) {
            System.out.println("ILLEGAL STATE EXCEPTION");
            stopRequested = true;
        }
        // The loop sleeps only after a detection; while no full block is waiting, it checks again
        // immediately.
        while (!stopRequested) {
            double[] samples = takeSamples();
            if (samples != null && samples.length == bufferLength) {
                double freq = pitchDetector.detectPitch(samples);
                // freq is 0 when the detector finds no positive period.
                listener.onPitch(freq);
                try {
                    // Pauses pauseMillis between detections; a value of 0 means no pause.
                    Thread.sleep(config.getPauseMillis());
                } catch (InterruptedException e) { ; }
            }
        }
        finished = true;
    }
}
