/*
 * The step sets the decimals: a step of 0 gives two unless the value is whole, a step of 1 rounds
 * 2.5 up to 3, and steps of 0.1 and 0.05 give one and two.
 */
package dev.drarilix.lib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Number formats: the slider value in the hub. */
class FormatTest {

    @Test
    void sliderValuesFollowTheStep() {
        assertEquals("2.50", GlassScreen.format(2.5, 0));
        assertEquals("3", GlassScreen.format(3, 0));
        assertEquals("3", GlassScreen.format(2.5, 1));
        assertEquals("0.5", GlassScreen.format(0.5, 0.1));
        assertEquals("1.25", GlassScreen.format(1.25, 0.05));
    }
}
