/*
 * Checks that every name in the tunings_array resource has a six-string tuning in Tuning's table,
 * and that chromatic mode and unknown names give null.
 */
package guitar.tuning;

import com.ixbevel.tunadroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TuningTest {
    @Test
    public void knowsEveryListedTuningAndNoOther() {
        Tuning dropD = Tuning.forName("Drop D");
        assertEquals("Drop D", dropD.toString());
        assertEquals("D2", dropD.getNotes()[0].getLabel());
        assertEquals("E4", dropD.getNotes()[5].getLabel());
        // Each listed name must resolve, so the resource array may hold only table tuning names
        // and never the Chromatic mode entry.
        for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.tunings_array)) {
            assertNotNull(name, Tuning.forName(name));
            assertEquals(name, 6, Tuning.forName(name).getNotes().length);
        }
        assertNull(Tuning.forName("Chromatic mode"));
        assertNull(Tuning.forName("Banjo"));
    }
}
