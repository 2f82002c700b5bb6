// Stand-in for Minecraft's sound events (class_3417): each constant holds a sound, given by comp_349().
package net.minecraft;

public record class_3417(class_2960 comp_349) {
    /** The UI button click. */
    public static final class_3417 field_15015 = new class_3417(class_2960.method_60656("ui.button.click"));
}
