/*
 * Ties a string's note to the button that shows it and tracks two flags: whether a tuning fixes
 * the note, which makes the text bold, and whether the string is locked, which turns the button
 * yellow. refresh() redraws from the note and always clears the lock, so after a refresh
 * highlight() must be called again to keep a lock visible.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;

import guitar.tuning.Note;

/**
 * One string of the guitar: its note and its button.
 */
public class TuningRow {
    private Note note;
    private final Button button;
    private boolean tuningLocked;
    private boolean locked;

    public TuningRow(Note note, Button button) {
        this.note = note;
        this.button = button;
    }

    public Button getButton() {
        return button;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    /** true when the note is fixed by the chosen tuning, false in free (chromatic) mode. */
    public void setTuningLocked(boolean tuningLocked) {
        this.tuningLocked = tuningLocked;
    }

    /**
     * Shows the note on the button, bold when fixed by a tuning, and clears the string lock mark.
     */
    public void refresh() {
        locked = false;
        button.setText(note.getLabel());
        button.setTypeface(null, tuningLocked ? Typeface.BOLD : Typeface.NORMAL);
        button.setBackgroundColor(Color.LTGRAY);
    }

    /** Marks this row as the locked string, until the next refresh(). */
    public void highlight() {
        locked = true;
        button.setBackgroundColor(Color.YELLOW);
    }

    public boolean isLocked() {
        // Reflects only the last highlight() or refresh() call; setNote alone does not change it.
        return locked;
    }
}
