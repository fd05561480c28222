package f;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context wrapper with a theme whose resource id can be read back.
 */
public class ThemeContextWrapper extends ContextThemeWrapper {
    private final int themeResId;

    public ThemeContextWrapper(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }
}
