/*
 * Checks which note and variation PitchDetector reports for a frequency, and that it stays silent
 * for no pitch. onPitch only posts a Message to a main-looper handler. The hear helper idles that
 * looper so the message arrives, then turns it into a "label variation" string. The detector and
 * the list of received messages are fields, and JUnit creates a fresh instance for each test.
 */
package tuner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioConfig;
import guitar.tuning.Note;
import guitar.tuning.Tuning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PitchDetectorTest {
    private final List<Message> sent = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // A copy is kept because the looper recycles the delivered message after handleMessage
            // returns, which would clear its obj and data.
            sent.add(Message.obtain(message));
        }
    };
    private final PitchDetector detector =
            new PitchDetector(handler, AudioConfig.create(2, 44100), Tuning.forName("Standard"), null);

    /** "label variation" of what the detector sends for the frequency. */
    private String hear(double frequency) {
        sent.clear();
        detector.onPitch(frequency);
        // Idling the main looper delivers the posted message; without this step sent stays empty
        // and get(0) throws.
        shadowOf(Looper.getMainLooper()).idle();
        Message message = sent.get(0);
        // The frequency must come back unchanged in the data bundle (delta 0).
        assertEquals(frequency, message.getData().getDouble("frequency"), 0);
        return ((Note) message.obj).getLabel() + " " + message.getData().getInt("variation");
    }

    @Test
    public void variationTellsFlatFromSharpWithinATolerance() {
        assertEquals("A2 0", hear(110.2));
        assertEquals("A2 -1", hear(109.6));
        assertEquals("A2 2", hear(110.8));
        assertEquals("A2 -4", hear(100));
        assertEquals("E2 4", hear(95));
    }

    @Test
    public void targetIsTheLockedNoteThenTheTuningThenAnyNote() {
        // With no note locked, 146.8 Hz is matched to D3 from the Standard tuning.
        assertEquals("D3 0", hear(146.8));
        detector.setLockedNote(Note.parse("A2"));
        // With A2 locked, the same 146.8 Hz is reported against A2 with variation 4 instead of D3.
        assertEquals("A2 4", hear(146.8));
        detector.setLockedNote(null);
        detector.setTuning(null);
        // With neither a lock nor a tuning, any note can match, so 138.6 Hz gives C#3.
        assertEquals("C#3 0", hear(138.6));
        // 50 Hz with neither a lock nor a tuning gives the label "?" with variation 0.
        assertEquals("? 0", hear(50));
    }

    @Test
    public void noPitchSendsNothing() {
        // A frequency of zero must post nothing at all.
        detector.onPitch(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
    }
}
