// Stand-in for Minecraft's client play network handler (class_634): only the world-time packet handler.
package net.minecraft;

public class class_634 {
    public class_634() {
    }

    /** Handles a world-time packet; nothing to do here (mixins hook in). */
    public void method_11079(class_2761 packet) {
    }
}
