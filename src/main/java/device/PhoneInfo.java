/*
 * Builds a device description from the build's manufacturer and model strings, joined by one
 * space.
 */
package device;

import android.os.Build;

public class PhoneInfo {
    /** The device's manufacturer and model, e.g. "Google Pixel 8". */
    public static String model() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
