/*
 * Looks up a tuning by its exact, case-sensitive name in a fixed table, then builds it by parsing
 * each space-separated label with Note.parse. Every call to forName makes a fresh Tuning with new
 * Note objects. A name absent from the table, including "Chromatic mode", yields null, which
 * PitchDetector.setTuning takes as chromatic mode.
 */
package guitar.tuning;

/**
 * A named set of six string notes, low string first.
 */
public class Tuning {
    /** Name, then the notes low string first; the names match R.array.tunings_array. */
    private static final String[][] TUNINGS = {
            {"Standard", "E2 A2 D3 G3 B3 E4"},
            {"Drop D", "D2 A2 D3 G3 B3 E4"},
            {"Half step down", "D#2 G#2 C#3 F#3 A#3 D#4"},
            {"Drop C", "C2 G2 C3 F3 A3 D4"},
            {"Open G", "D2 G2 D3 G3 B3 D4"},
            {"Open D", "D2 A2 D3 F#3 A3 D4"},
            {"DADGAD", "D2 A2 D3 G3 A3 D4"},
    };

    private final String name;
    private final Note[] notes;

    private Tuning(String name, Note[] notes) {
        this.name = name;
        this.notes = notes;
    }

    /**
     * Returns null for "Chromatic mode" and for any name not in the table.
     */
    public static Tuning forName(String name) {
        for (String[] tuning : TUNINGS) {
            if (tuning[0].equals(name)) {
                String[] labels = tuning[1].split(" ");
                Note[] notes = new Note[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    notes[i] = Note.parse(labels[i]);
                }
                return new Tuning(name, notes);
            }
        }
        return null;
    }

    public Note[] getNotes() {
        // Returns the internal array, so changes made by a caller alter this tuning.
        return notes;
    }

    @Override
    public String toString() {
        return name;
    }
}
