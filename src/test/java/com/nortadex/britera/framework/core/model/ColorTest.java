/*
 * Checks Color's contrast choice and its packed ARGB form. getContrastColor is expected to return
 * the BLACK or WHITE constant itself, chosen by perceived brightness. Packing sets full alpha
 * unless the colour was made fully transparent.
 */
package com.nortadex.britera.framework.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorTest {

    @Test
    public void contrastColorFollowsPerceivedBrightness() {
        assertSame(Color.BLACK, Color.WHITE.getContrastColor());
        assertSame(Color.WHITE, Color.BLACK.getContrastColor());
        assertSame(Color.BLACK, Color.ofRgb(255, 255, 0).getContrastColor()); // yellow is light
        assertSame(Color.WHITE, Color.ofRgb(0, 0, 255).getContrastColor());   // blue is dark
        assertSame(Color.WHITE, Color.ofRgb(128, 0, 128).getContrastColor()); // purple
        assertSame(Color.BLACK, Color.ofRgb(0, 255, 0).getContrastColor());   // green weighs most
    }

    @Test
    public void packingAndTransparency() {
        assertEquals(0xFF102030, Color.ofRgb(0x10, 0x20, 0x30).toPackedInt());
        // Out-of-range channels are expected to keep only their low byte: 0x101 packs as 0x01 and
        // -1 as 0xFF.
        assertEquals(0xFF0120FF, Color.ofRgb(0x101, 0x20, -1).toPackedInt());
        assertEquals(0x00102030, Color.ofRgb(0x10, 0x20, 0x30).fullyTransparent().toPackedInt());
        assertEquals(0, Color.TRANSPARENT.toPackedInt());
    }
}
