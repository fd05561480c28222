/*
 * Checks label parsing, frequencies derived from A4 = 440 Hz, and rounding to the nearest
 * semitone.
 */
package guitar.tuning;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NoteTest {
    @Test
    public void parsesLabelsInScientificOctaves() {
        Note aSharp = Note.parse("A#2");
        assertEquals("A#", aSharp.getNoteName());
        assertEquals("A#2", aSharp.getLabel());
        assertEquals(116.54, aSharp.getFrequency(), 0.01);
        assertEquals(82.41, Note.parse("E2").getFrequency(), 0.01);
        assertEquals(329.63, Note.parse("E4").getFrequency(), 0.01);
        assertEquals("?", Note.parse("?").getNoteName());
    }

    @Test
    public void findsTheNearestNoteAcrossOctaves() {
        assertEquals("A2", Note.nearest(112).getLabel());
        // 126 Hz is about -21.65 semitones from A4 and rounds to B2, while 128 Hz is about -21.38
        // and rounds to C3, across the octave boundary.
        assertEquals("B2", Note.nearest(126).getLabel());
        assertEquals("C3", Note.nearest(128).getLabel());
        assertEquals("A4", Note.nearest(440).getLabel());
    }
}
