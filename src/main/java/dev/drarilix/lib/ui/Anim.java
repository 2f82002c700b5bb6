package dev.drarilix.lib.ui;

import dev.drarilix.lib.api.Theme;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * Tiny animation state for the UI: a bag of keyed values that ease toward their
 * targets with a frame-rate-independent "approach". The time step is only updated
 * when {@link #frame} is called.
 */
@Environment(EnvType.CLIENT)
public final class Anim {

    private final Map<String, Float> values = new HashMap<>();
    private long last = System.nanoTime();
    private float delta = 1f / 60f;

    /** Call once per rendered frame to record the elapsed time. */
    public void frame() {
        long now = System.nanoTime();
        // Elapsed wall time in seconds since the last call; the first frame measures from
        // construction.
        delta = class_3532.method_15363((now - last) / 1_000_000_000f, 0f, 0.1f);
        last = now;
    }

    public float delta() {
        return delta;
    }

    /** Eases {@code key} toward {@code target}, starting from the target itself. */
    public float to(String key, float target) {
        Float current = values.get(key);
        // A key seen for the first time snaps straight to its target, so nothing animates on first
        // appearance.
        if (current == null) {
            values.put(key, target);
            return target;
        }
        float next = approach(current, target, delta);
        values.put(key, next);
        return next;
    }

    /** As {@link #to}, but a first-seen key starts at {@code start}. */
    public float to(String key, float target, float start) {
        // The start value only seeds an unseen key; once the key exists, start is ignored.
        if (!values.containsKey(key)) values.put(key, start);
        return to(key, target);
    }

    public float get(String key, float fallback) {
        Float value = values.get(key);
        return value == null ? fallback : value;
    }

    public void set(String key, float value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }

    /** Frame-rate independent exponential approach; follows the theme's motion speed. */
    public static float approach(float current, float target, float delta) {
        float speed = 6f + Theme.get().speed * 30f;
        // Fraction of the remaining gap covered this step. With theme speed 0 and delta 1/60,
        // speed is 6 and t is about 0.095, so the same elapsed time closes the same share whatever
        // the frame rate.
        float t = 1f - (float) Math.exp(-speed * delta);
        float next = current + (target - current) * t;
        // An exponential approach never lands exactly, so within 0.001 it snaps to the target and
        // settles.
        return Math.abs(target - next) < 0.001f ? target : next;
    }

    /** Smoothstep easing of a 0-1 progress value. */
    public static float ease(float t) {
        float c = class_3532.method_15363(t, 0f, 1f);
        // For example, 0.25 gives 0.15625 and 0.5 gives 0.5.
        return c * c * (3f - 2f * c);
    }

    /** Cubic ease-out. */
    public static float easeOut(float t) {
        float c = 1f - class_3532.method_15363(t, 0f, 1f);
        // For example, 0.5 gives 1 - 0.125 = 0.875.
        return 1f - c * c * c;
    }
}
