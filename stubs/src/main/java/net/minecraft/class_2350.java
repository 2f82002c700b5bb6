// Stand-in for Minecraft's direction (class_2350): the horizontal facings.
package net.minecraft;

import java.util.Locale;

public enum class_2350 {
    NORTH, SOUTH, EAST, WEST;

    public String method_10151() {
        return name().toLowerCase(Locale.ROOT);
    }
}
