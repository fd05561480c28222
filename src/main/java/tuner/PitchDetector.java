/*
 * Runs on the recorder's thread. For each positive frequency it picks a target note and a signed
 * step count of how far off the pitch is, then posts both to the UI handler. The target depends on
 * two volatile fields that the UI thread may change: a locked note wins; otherwise a null tuning
 * gives the nearest chromatic note, and a set tuning gives its closest string.
 */
package tuner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.audio.AudioConfig;
import f0.PitchListener;
import guitar.tuning.Note;
import guitar.tuning.Tuning;

/**
 * Turns each detected frequency into the target note and how far off it is, and sends both to the
 * handler: obj is the Note, data holds "variation" and "frequency".
 */
public class PitchDetector implements PitchListener {
    /** Less than this many cents off the target is in tune; each further step adds 1, up to 4. */
    private static final double TUNED_CENTS = 5;

    private final Handler handler;
    private final AudioConfig config;
    // Written on the UI thread, read on the recorder's.
    private volatile Tuning tuning;
    private volatile Note lockedNote;

    public PitchDetector(Handler handler, AudioConfig config, Tuning tuning, Note lockedNote) {
        this.handler = handler;
        this.config = config;
        this.tuning = tuning;
        this.lockedNote = lockedNote;
    }

    /** null means chromatic mode: any note. */
    public void setTuning(Tuning tuning) {
        this.tuning = tuning;
    }

    /** null releases the lock. */
    public void setLockedNote(Note lockedNote) {
        this.lockedNote = lockedNote;
    }

    @Override
    public void onPitch(double frequency) {
        // Non-positive input sends no message at all.
        if (frequency <= 0) return;
        Note target = target(frequency);
        Bundle data = new Bundle();
        data.putInt("variation", variation(frequency, target));
        data.putDouble("frequency", frequency);
        Message message = handler.obtainMessage(0, target);
        message.setData(data);
        handler.sendMessage(message);
    }

    private Note target(double frequency) {
        // Each field is read once into a local, so one call works from a single lock and tuning
        // even if the UI thread changes them midway.
        Note locked = lockedNote;
        Tuning current = tuning;
        // The range check comes before the lock, so a pitch outside the configured low and high
        // notes gives "?" even while a string is locked.
        if (frequency < config.getLowFrequency().getFrequency()
                || frequency > config.getHighFrequency().getFrequency()) {
            return Note.parse("?");
        }
        if (locked != null) return locked;
        if (current == null) return Note.nearest(frequency);
        Note nearest = null;
        for (Note note : current.getNotes()) {
            // Compares by absolute cents, and the strict < keeps the earlier, lower string on a
            // tie.
            if (nearest == null || Math.abs(cents(frequency, note)) < Math.abs(cents(frequency, nearest))) {
                nearest = note;
            }
        }
        return nearest;
    }

    private static double cents(double frequency, Note note) {
        return 1200 * Math.log(frequency / note.getFrequency()) / Math.log(2);
    }

    /**
     * 0 in tune, negative when flat (tune up), positive when sharp; the size grows by one every
     * TUNED_CENTS and stops at 4.
     */
    private static int variation(double frequency, Note target) {
        if (target.getNoteName().equals("?")) return 0;
        double cents = cents(frequency, target);
        // The cast truncates: 4.9 cents gives 0 and 12 cents gives 2. E2 at 82.41 Hz against a
        // locked A2 is about -500 cents, which the cap turns into -4.
        int size = (int) Math.min(4, Math.abs(cents) / TUNED_CENTS);
        return cents < 0 ? -size : size;
    }
}
