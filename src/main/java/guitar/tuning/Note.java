/*
 * Represents a note as a count of semitones above C0. parse turns labels into that count, nearest
 * rounds a frequency to a whole semitone, and the getters turn the count back into a frequency or
 * a label. The "?" note is one shared instance, and getNoteName and getLabel recognise it by
 * identity; this works because parse("?") always returns that instance.
 */
package guitar.tuning;

import java.util.Arrays;
import java.util.List;

/**
 * A note of equal temperament (A4 = 440 Hz) with scientific octaves, so E2 is 82.41 Hz and A2 is
 * 110 Hz. Names use sharps only. The "?" note stands for no note.
 */
public class Note {
    private static final List<String> NAMES = Arrays.asList(
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B");
    /** Semitones from C0 up to A4. */
    private static final int A4 = 57;
    private static final Note UNKNOWN = new Note(Integer.MIN_VALUE);

    /** Semitones above C0; Integer.MIN_VALUE for the "?" note. */
    private final int semitone;

    private Note(int semitone) {
        this.semitone = semitone;
    }

    /**
     * Reads a label such as "A#2"; "?" gives the "?" note.
     */
    public static Note parse(String label) {
        if (label.equals("?")) return UNKNOWN;
        int split = label.length() > 1 && label.charAt(1) == '#' ? 2 : 1;
        int index = NAMES.indexOf(label.substring(0, split));
        if (index < 0) throw new IllegalArgumentException("Not a note: " + label);
        // Example: "A#2" has split 2, name index 10 and octave 2, giving 12 * 2 + 10 = 34. A label
        // with no octave digits, such as "E", makes parseInt throw.
        return new Note(12 * Integer.parseInt(label.substring(split)) + index);
    }

    /**
     * The note closest to the frequency, in cents.
     */
    public static Note nearest(double frequency) {
        // Rounds to whole semitones, not cents: 112 Hz is about -23.7 semitones from A4, which
        // rounds to -24 and gives semitone 33, A2.
        return new Note(A4 + (int) Math.round(12 * Math.log(frequency / 440.0) / Math.log(2)));
    }

    public double getFrequency() {
        return 440.0 * Math.pow(2, (semitone - A4) / 12.0);
    }

    /** The name without octave, e.g. "A#". */
    public String getNoteName() {
        // floorMod keeps names right for counts below C0; for example, -1 gives B.
        return this == UNKNOWN ? "?" : NAMES.get(Math.floorMod(semitone, 12));
    }

    /** The name with octave, e.g. "A#2". */
    public String getLabel() {
        return this == UNKNOWN ? "?" : getNoteName() + Math.floorDiv(semitone, 12);
    }
}
