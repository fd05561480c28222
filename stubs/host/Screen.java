/*
 * Lets the app run in 50 ms real sleeps, idling the main looper after each one, and names the
 * drawable resource an ImageView shows.
 */
package host;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads the main screen as a user would see it, for the start and the tests.
 */
public class Screen {
    /** Lets the app run for about this long, handling what its threads post to the UI. */
    public static void listen(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The resource name of the image an ImageView shows, or "none". */
    public static String image(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) return "none";
        return RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
