// Stand-in for Minecraft's ordered text (class_5481): one laid-out line of styled text, written for this project's callers.
package net.minecraft;

public final class class_5481 {
    final String text;
    final class_2583 style;

    class_5481(String text, class_2583 style) {
        this.text = text;
        this.style = style;
    }
}
