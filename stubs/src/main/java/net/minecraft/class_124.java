// Stand-in for Minecraft's chat formatting codes (class_124), only the ones this project uses.
package net.minecraft;

public enum class_124 {
    /** Bold. */
    field_1067(null, true),
    /** Reset: clears colour and bold. */
    field_1070(null, false),
    /** Dark gray. */
    field_1063(0x555555, false);

    final Integer color;
    final boolean bold;

    class_124(Integer color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }
}
