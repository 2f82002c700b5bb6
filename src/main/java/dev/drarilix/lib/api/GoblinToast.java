/*
 * Keeps up to four pending messages with their creation time in a list shared by show and render,
 * which both lock on it. show queues a message; render drops those older than 3.2 seconds and
 * draws the rest from a copy taken under the lock. Each toast fades in over the first 6% of its
 * life and out over the last 15%.
 */
package dev.drarilix.lib.api;

import dev.drarilix.lib.ui.Glass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

// Glass toasts, stacked bottom-centre. Any mod: GoblinToast.show(text).
@Environment(EnvType.CLIENT)
public final class GoblinToast {

    private static final long LIFE_MS = 3200;
    private static final List<Entry> ENTRIES = new ArrayList<>();

    private GoblinToast() {}

    public static void show(class_2561 text) {
        show(text, 0);
    }

    public static void show(class_2561 text, int color) {
        if (text == null) {
            return;
        }
        // Null text and a disabled "toasts" switch in the "g0blinlib" store both drop the message.
        if (!StoredConfig.get("g0blinlib").getBool("toasts", true)) {
            return;
        }
        synchronized (ENTRIES) {
            ENTRIES.add(new Entry(text, color, System.currentTimeMillis()));
            // The oldest toasts are dropped first when more than four are queued.
            while (ENTRIES.size() > 4) {
                ENTRIES.remove(0);
            }
        }
    }

    public static void render(class_332 graphics, class_9779 tick) {
        long now = System.currentTimeMillis();
        List<Entry> live;
        synchronized (ENTRIES) {
            Iterator<Entry> it = ENTRIES.iterator();
            while (it.hasNext()) {
                if (now - it.next().born > LIFE_MS) {
                    it.remove();
                }
            }
            if (ENTRIES.isEmpty()) {
                return;
            }
            // Drawing works on this copy so the lock is not held while rendering.
            live = new ArrayList<>(ENTRIES);
        }
        class_310 minecraft = class_310.method_1551();
        class_327 font = minecraft.field_1772;
        int sw = graphics.method_51421();
        int sh = graphics.method_51443();
        Theme th = Theme.get();

        // With sh 480 and two toasts, y starts at 374, giving rows at 374 and 396, 22 pixels
        // apart.
        int y = sh - 62 - live.size() * 22;
        for (Entry entry : live) {
            float age = (now - entry.born) / (float) LIFE_MS;
            // Age 0.03 gives fade 0.5 while entering, age 0.9 gives about 0.67 while leaving.
            float fade = age < 0.06f ? age / 0.06f : age > 0.85f ? (1f - age) / 0.15f : 1f;
            fade = class_3532.method_15363(fade, 0f, 1f);
            // Starts 6 pixels low and rises into place during the fade-in.
            float slide = (1f - class_3532.method_15363(age / 0.06f, 0f, 1f)) * 6f;
            String msg = entry.text.getString();
            int w = Math.min(320, font.method_1727(msg) + 30);
            float x = (sw - w) / 2f;
            float ty = y + slide;
            Glass.shadow(graphics, x, ty, w, 18, 9, 6, Glass.mul(0x88000000, fade));
            Glass.round(graphics, x, ty, w, 18, 9, Glass.mul(Theme.withAlpha(th.panel, 0.96f), fade));
            Glass.outline(graphics, x, ty, w, 18, 9, Glass.mul(th.panelEdge, fade), 1f);
            // Color 0 means the theme accent.
            int dot = entry.color == 0 ? th.accent : entry.color;
            Glass.circle(graphics, x + 10, ty + 9, 3f, Glass.mul(dot, fade));
            int ink = Glass.mul(th.ink, fade);
            // Text is skipped once its alpha drops below 8.
            if ((ink >>> 24) >= 8) {
                String show = font.method_1727(msg) > w - 26
                        ? font.method_27523(msg, w - 30) + "\u2026" : msg;
                graphics.method_51433(font, show, Math.round(x) + 18, Math.round(ty) + 5, ink, false);
            }
            y += 22;
        }
    }

    @Environment(EnvType.CLIENT)
    private record Entry(class_2561 text, int color, long born) {}
}
