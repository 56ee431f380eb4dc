package com.selrevex.cartoon.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class ThemeColorHelper {
    /**
     * Returns the theme's window background colour, or white when that background is not a plain
     * colour.
     */
    public static int resolveWindowColor(Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references. A drawable background resolves to a non-colour type
        // and falls back to white.
        if (context.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // For colour types, data holds the colour as ARGB.
            return value.data;
        }
        return Color.WHITE;
    }
}
