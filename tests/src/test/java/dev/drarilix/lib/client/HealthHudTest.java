/*
 * Mode 1 shows 0.4 as "1", so it does not round to the nearest value; modes 2 and 3 fix one and
 * two decimals, and mode 0 prints as many as the value needs.
 */
package dev.drarilix.lib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HealthHudTest {

    @Test
    void healthIsFormattedByMode() {
        assertEquals("1", HealthHud.format(0.4f, 1));
        assertEquals("20.0", HealthHud.format(20f, 2));
        assertEquals("20.00", HealthHud.format(20f, 3));
        assertEquals("19.5", HealthHud.format(19.5f, 0));
        assertEquals("19.25", HealthHud.format(19.25f, 0));
    }
}
