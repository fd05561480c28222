/*
 * Builds the context a view should inflate with. If a themeOverlay is set in the view's attributes
 * or default style, the context is wrapped in a ContextThemeWrapper for that overlay, and the
 * view's own theme attribute is then applied on top. If no overlay is found, or the context is
 * already a wrapper for the same overlay, the original context is returned.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlay {

    private static final int[] THEME_ATTRS = new int[]{
            android.R.attr.theme,
            R.attr.theme,
    };

    private static final int[] OVERLAY_ATTRS = new int[]{
            R.attr.themeOverlay,
    };

    private static int themeResId(Context context, AttributeSet attrs) {
        TypedArray themeAttrs = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        // Index 0 is android:theme and index 1 is the app's theme attribute, so the platform one
        // wins when both are set. Both reads must happen before recycle.
        int theme = themeAttrs.getResourceId(0, 0);
        int altTheme = themeAttrs.getResourceId(1, 0);
        themeAttrs.recycle();

        return theme != 0 ? theme : altTheme;
    }

    private static int overlayResId(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes
    ) {
        // Unlike the theme lookup, this one also consults defStyleAttr and defStyleRes, so an
        // overlay can come from a style.
        TypedArray overlayAttrs = context.obtainStyledAttributes(
                attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int overlay = overlayAttrs.getResourceId(0, 0);
        overlayAttrs.recycle();

        return overlay;
    }

    public static Context wrapContext(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes
    ) {
        int overlay = overlayResId(context, attrs, defStyleAttr, defStyleRes);
        boolean isAlreadyWrapped = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == overlay;

        // Do nothing if already wrapped once.
        if (overlay == 0 || isAlreadyWrapped) {
            return context;
        }

        Context newContext = new ContextThemeWrapper(context, overlay);
        int customTheme = themeResId(context, attrs);
        if (customTheme != 0) {
            // Passing true as the force argument lets the view's theme override values the overlay
            // already set.
            newContext.getTheme().applyStyle(customTheme, true);
        }
        return newContext;
    }
}
