package com.nortadex.britera.framework.core.model;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * An ARGB color. BLACK, WHITE and TRANSPARENT are shared instances, so they can be compared by
 * reference (getContrastColor returns BLACK or WHITE itself).
 */
public final class Color {

    public static final Color BLACK = new Color(0xFF000000);
    public static final Color WHITE = new Color(0xFFFFFFFF);
    public static final Color TRANSPARENT = new Color(0x00000000);

    /**
     * Colors whose perceived brightness (0..255) is above this get black as their contrast color.
     */
    private static final double CONTRAST_BRIGHTNESS_THRESHOLD = 127.5;

    private final int argb;

    private Color(final int argb) {
        this.argb = argb;
    }

    /**
     * Fully opaque; each component is taken modulo 256.
     */
    public static Color ofRgb(final int red, final int green, final int blue) {
        return new Color(0xFF000000 | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
    }

    public static Color ofResId(final Context context, @ColorRes final int colorResId) {
        return new Color(ContextCompat.getColor(context, colorResId));
    }

    /**
     * The same red, green and blue with alpha 0. Always a new instance.
     */
    public Color fullyTransparent() {
        return new Color(argb & 0x00FFFFFF);
    }

    /**
     * The color as Android's packed ARGB int, e.g. for View.setBackgroundColor.
     */
    public int toPackedInt() {
        return argb;
    }

    /**
     * BLACK for light colors and WHITE for dark ones, judged by perceived brightness
     * (0.299 R + 0.587 G + 0.114 B). Alpha is not taken into account.
     */
    public Color getContrastColor() {
        final int red = (argb >> 16) & 0xFF;
        final int green = (argb >> 8) & 0xFF;
        final int blue = argb & 0xFF;
        final double brightness = 0.299 * red + 0.587 * green + 0.114 * blue;
        return brightness > CONTRAST_BRIGHTNESS_THRESHOLD ? BLACK : WHITE;
    }
}
