// Stand-in for Minecraft's window (class_1041): a fixed pixel size, an integer GUI scale and the keys held down.
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_1041 {
    private final int pixelWidth;
    private final int pixelHeight;
    private final int guiScale;
    private final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();

    public class_1041(int pixelWidth, int pixelHeight, int guiScale) {
        this.pixelWidth = Math.max(1, pixelWidth);
        this.pixelHeight = Math.max(1, pixelHeight);
        this.guiScale = Math.max(1, guiScale);
    }

    public double method_4495() {
        return guiScale;
    }

    /** Width in GUI units (pixels divided by the GUI scale, rounded up). */
    public int method_4486() {
        return (pixelWidth + guiScale - 1) / guiScale;
    }

    public int method_4502() {
        return (pixelHeight + guiScale - 1) / guiScale;
    }

    public int pixelWidth() {
        return pixelWidth;
    }

    public int pixelHeight() {
        return pixelHeight;
    }

    /** Codes of the keys currently held; the host adds and removes them. */
    public Set<Integer> heldKeys() {
        return heldKeys;
    }
}
