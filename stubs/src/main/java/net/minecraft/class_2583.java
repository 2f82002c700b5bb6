// Stand-in for Minecraft's text style (class_2583): an optional colour and a bold flag, written for this project's callers.
package net.minecraft;

public final class class_2583 {
    static final class_2583 EMPTY = new class_2583(null, false);

    /** RGB colour, or null to use the colour the text is drawn with. */
    final Integer color;
    final boolean bold;

    private class_2583(Integer color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    class_2583 with(class_124 formatting) {
        if (formatting == class_124.field_1070) {
            return EMPTY;
        }
        return new class_2583(formatting.color != null ? formatting.color : color, bold || formatting.bold);
    }
}
