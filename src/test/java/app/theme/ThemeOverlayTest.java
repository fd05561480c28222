/*
 * Checks ThemeOverlay.wrapContext. A themeOverlay attribute wraps the context in a
 * ContextThemeWrapper built on that overlay, with the view's own android:theme applied on top, and
 * the wrapping happens only once. The dark overlay is the base resource, yet colorForeground is
 * expected to be black, from the light theme layered over it.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.view.ContextThemeWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrapsInTheOverlayOnceWithTheViewsThemeOnTop() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.themeOverlay, "@android:style/ThemeOverlay.Material.Dark")
                .addAttribute(android.R.attr.theme, "@android:style/ThemeOverlay.Material.Light")
                .build();
        Context wrapped = ThemeOverlay.wrapContext(context, attrs, 0, 0);
        assertEquals(android.R.style.ThemeOverlay_Material_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        TypedValue foreground = new TypedValue();
        wrapped.getTheme().resolveAttribute(android.R.attr.colorForeground, foreground, true);
        assertEquals(Color.BLACK, foreground.data);

        // Passing an already wrapped context returns the same object, and a set with no overlay
        // returns the original context unchanged.
        assertSame(wrapped, ThemeOverlay.wrapContext(wrapped, attrs, 0, 0));
        assertSame(context, ThemeOverlay.wrapContext(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
