// Stand-in for Minecraft's level (class_1937): only which dimension it is.
package net.minecraft;

public class class_1937 {
    public static final Object field_25179 = "minecraft:overworld";
    public static final Object field_25180 = "minecraft:the_nether";
    public static final Object field_25181 = "minecraft:the_end";

    private final Object dimension;

    /** A key equal to one of the constants above is replaced by that constant, so keys compare with ==. */
    public class_1937(Object dimensionKey) {
        Object key = dimensionKey;
        for (Object known : new Object[] {field_25179, field_25180, field_25181}) {
            if (known.equals(dimensionKey)) {
                key = known;
            }
        }
        dimension = key;
    }

    public Object method_27983() {
        return dimension;
    }
}
