// Stand-in for Minecraft's client (class_310): owns the window, input, options and managers, and draws frames into images.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.function.BiConsumer;

public class class_310 {
    private static class_310 instance;

    public final class_315 field_1690;
    public final class_327 field_1772;
    public final class_312 field_1729;
    public class_437 field_1755;
    public class_1937 field_1687;
    public class_746 field_1724;

    private final class_1041 window;
    private final class_1060 textures = new class_1060();
    private final class_3300 resources = new class_3300();
    private final class_1144 sounds = new class_1144();
    private final class_9779 ticks = new class_9779();
    private final Thread thread = Thread.currentThread();
    private final ArrayDeque<Long> frames = new ArrayDeque<>();
    private class_332 lastFrame;

    public class_310(Path runDir, int pixelWidth, int pixelHeight, int guiScale) {
        instance = this;
        window = new class_1041(pixelWidth, pixelHeight, guiScale);
        field_1690 = new class_315(runDir);
        field_1772 = new class_327();
        field_1729 = new class_312(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_3300 method_1478() {
        return resources;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public void method_1507(class_437 screen) {
        // Passing null here only closes the current screen and leaves none open. The game opens
        // the title screen instead when no level is loaded.
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
        }
    }

    /** Draws one frame: the HUD layers (only in a level), then the open screen. */
    public void render(List<BiConsumer<class_332, class_9779>> hudLayers) {
        class_332 graphics = new class_332(window.pixelWidth(), window.pixelHeight(), (int) window.method_4495());
        if (field_1687 != null) {
            for (BiConsumer<class_332, class_9779> layer : hudLayers) {
                layer.accept(graphics, ticks);
            }
        }
        class_437 screen = field_1755;
        if (screen != null) {
            int mouseX = (int) field_1729.method_68879(window);
            int mouseY = (int) field_1729.method_68883(window);
            screen.method_25420(graphics, mouseX, mouseY, 0f);
            screen.method_25394(graphics, mouseX, mouseY, 0f);
        }
        synchronized (frames) {
            frames.addLast(System.nanoTime());
        }
        lastFrame = graphics;
    }

    public class_332 lastFrame() {
        return lastFrame;
    }

    /** Frames drawn in the last second of wall time. */
    public int method_47599() {
        // The count is taken over a sliding one-second window on every call, whereas the game
        // recomputes its frame count once per second and returns that stored value.
        synchronized (frames) {
            long oldest = System.nanoTime() - 1_000_000_000L;
            while (!frames.isEmpty() && frames.peekFirst() < oldest) {
                frames.removeFirst();
            }
            return frames.size();
        }
    }
}
