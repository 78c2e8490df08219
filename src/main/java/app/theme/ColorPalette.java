/*
 * Shared Compose color constants. Each is converted once at class load by ColorKt.Color from a
 * 32-bit ARGB value into Compose's packed long form, so callers pass the long straight to Compose
 * APIs.
 */
package app.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorPalette {
    /**
     * Names ending in 80 and 40 form two parallel sets of three colors.
     */
    public static final long purple80 = ColorKt.Color(4291869951L);
    public static final long purpleGrey80 = ColorKt.Color(4291609308L);
    public static final long pink80 = ColorKt.Color(4293900488L);
    public static final long purple40 = ColorKt.Color(4284895396L);
    public static final long purpleGrey40 = ColorKt.Color(4284636017L);
    public static final long pink40 = ColorKt.Color(4286403168L);
    public static final long blue = ColorKt.Color(4278221567L);
    public static final long paleGray = ColorKt.Color(4293190884L);
    public static final long lightGray = ColorKt.Color(4292993505L);
    public static final long halfBlack = ColorKt.Color(2147483648L);
    public static final long teal = ColorKt.Color(4278940814L);
}
