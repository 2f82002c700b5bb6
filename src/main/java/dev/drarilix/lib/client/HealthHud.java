/*
 * Draws the player's health as an optional heart sprite followed by a number, with any absorption
 * added in yellow, as one movable GoblinHud element. The element's size is worked out from the
 * same text it paints. register must run before options, visible or render, since it stores the
 * config they all read. width and height serve both GoblinHud for layout and render for the
 * backdrop. Each setting is read from the store again on every call, so changes on the options
 * page show on the next frame.
 */
package dev.drarilix.lib.client;

import dev.drarilix.lib.api.Options;
import dev.drarilix.lib.api.StoredConfig;
import dev.drarilix.lib.api.Theme;
import dev.drarilix.lib.api.hud.GoblinHud;
import dev.drarilix.lib.ui.Glass;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * The heart-and-number readout, as a {@link dev.drarilix.lib.api.hud.GoblinHud} element: movable,
 * scalable and position-pickable like anything else on the HUD.
 *
 * <p>The options page gains a "Move" entry ({@code .hudEditor}) that opens the HUD editor, and
 * the reset action rewinds the element along with everything else.
 */
@Environment(EnvType.CLIENT)
public final class HealthHud {

    /**
     * The id matches the namespace and path given to GoblinHud.element, and options passes it to
     * hudEditor so that entry refers to this element.
     */
    public static final String HUD_ID = "g0blinlib:health";

    /**
     * Set once by register; visible is the only method that checks whether it is still null.
     */
    private static StoredConfig store;

    private HealthHud() {}

    /**
     * The size is passed as callbacks to width and height, so the element's box follows the text
     * as health, absorption or settings change.
     */
    static void register(StoredConfig cfg) {
        store = cfg;
        GoblinHud.element("g0blinlib", "health", class_2561.method_43471("g0blinlib.hp.title"))
                .size(HealthHud::width, HealthHud::height)
                .position(0.5f, 1f, 0, -62)
                .scaleRange(0.5f, 4f)
                .visibleWhen(HealthHud::visible)
                .renderer(HealthHud::render)
                .register();
    }

    /**
     * The hp.decimals cycle stores an index: 0 is auto and 1 to 3 match the format modes with the
     * same numbers. The hp.color cycle stores 0 for health colour, 1 for white and 2 for accent,
     * matching the cases in color.
     */
    static void options(Options options) {
        options.toggle(store, "hp.enabled", class_2561.method_43471("g0blinlib.hp.enabled"), true)
                // Auto shows one decimal when that is exact and two otherwise.
                .cycle(
                        store,
                        "hp.decimals",
                        class_2561.method_43471("g0blinlib.hp.decimals"),
                        List.of(
                                class_2561.method_43471("g0blinlib.hp.decimals.auto"),
                                class_2561.method_43470("20"),
                                class_2561.method_43470("20.0"),
                                class_2561.method_43470("20.00")),
                        0)
                .tip(class_2561.method_43471("g0blinlib.hp.decimals.tip"))
                .cycle(
                        store,
                        "hp.color",
                        class_2561.method_43471("g0blinlib.hp.color"),
                        List.of(
                                class_2561.method_43471("g0blinlib.hp.color.health"),
                                class_2561.method_43471("g0blinlib.hp.color.white"),
                                class_2561.method_43471("g0blinlib.hp.color.accent")),
                        0)
                .toggle(store, "hp.heart", class_2561.method_43471("g0blinlib.hp.heart"), true)
                .toggle(
                        store,
                        "hp.absorption",
                        class_2561.method_43471("g0blinlib.hp.absorption"),
                        true)
                .tip(class_2561.method_43471("g0blinlib.hp.absorption.tip"))
                .toggle(store, "hp.max", class_2561.method_43471("g0blinlib.hp.max"), false)
                .toggle(store, "hp.shadow", class_2561.method_43471("g0blinlib.hp.shadow"), true)
                .integer(store, "hp.bg_alpha", class_2561.method_43471("g0blinlib.hp.bg_alpha"), 0, 255, 0)
                .toggle(
                        store,
                        "hp.hide_creative",
                        class_2561.method_43471("g0blinlib.hp.hide_creative"),
                        true)
                .hudEditor(class_2561.method_43471("g0blinlib.hp.move"), HUD_ID)
                .tip(class_2561.method_43471("g0blinlib.hp.move.tip"));
    }

    // Rendering

    private static boolean visible() {
        if (store == null || !store.getBool("hp.enabled", true)) return false;
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return false;
        // With hide_creative off, the readout shows whenever a player exists. With it on, it hides
        // for a player in creative or spectator mode.
        return !store.getBool("hp.hide_creative", true) || (!p.method_68878() && !p.method_7325());
    }

    /**
     * The value is clamped at zero so a negative health never prints, and with no player it
     * reports 20.
     */
    private static float health() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null ? 20f : Math.max(0f, p.method_6032());
    }

    /**
     * With the absorption toggle off this returns 0, so extra is empty and render never picks the
     * absorbing heart.
     */
    private static float absorption() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null || !store.getBool("hp.absorption", true) ? 0f : p.method_6067();
    }

    private static float maxHealth() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null ? 20f : p.method_6063();
    }

    /**
     * Mode 1 rounds up, so 7.2 shows as "8" and 0.5 as "1". In auto mode, 7.5 matches its tenth
     * exactly and prints "7.5", while 7.25 rounds to the tenth 7.3, differs by 0.05 and prints
     * "7.25".
     */
    static String format(float value, int mode) {
        return switch (mode) {
            case 1 -> Integer.toString((int) Math.ceil(value));
            case 2 -> String.format(Locale.ROOT, "%.1f", value);
            case 3 -> String.format(Locale.ROOT, "%.2f", value);
            default -> {
                // One decimal when the value sits on a tenth, two decimals otherwise.
                float tenth = Math.round(value * 10) / 10f;
                yield Math.abs(tenth - value) < 0.005f
                        ? String.format(Locale.ROOT, "%.1f", value)
                        : String.format(Locale.ROOT, "%.2f", value);
            }
        };
    }

    /**
     * floorMod keeps any stored value in 0 to 3; for example 5 becomes 1 and -1 becomes 3, so a
     * stray value still picks a valid format.
     */
    private static int mode() {
        return Math.floorMod(store.getInt("hp.decimals", 0), 4);
    }

    private static String main() {
        String s = format(health(), mode());
        // The max part never uses auto: mode 0 is replaced by 2, so a maximum of 20 always shows
        // as "20.0" in that mode.
        if (store.getBool("hp.max", false)) s += "/" + format(maxHealth(), mode() == 0 ? 2 : mode());
        return s;
    }

    private static String extra() {
        float a = absorption();
        return a > 0 ? "+" + format(a, mode()) : "";
    }

    private static boolean heart() {
        return store.getBool("hp.heart", true);
    }

    private static boolean panel() {
        return store.getInt("hp.bg_alpha", 0) > 0;
    }

    /**
     * The result must match render's layout: the text width, a 3 px gap plus the absorption text,
     * 9 px of heart plus a 2 px gap (render's x += 11), and 6 px of padding when the backdrop is
     * on (matching render's x = 3 on each side).
     */
    public static int width() {
        class_327 f = class_310.method_1551().field_1772;
        int w = f.method_1727(main());
        String e = extra();
        if (!e.isEmpty()) w += 3 + f.method_1727(e);
        if (heart()) w += 9 + 2;
        return w + (panel() ? 6 : 0);
    }

    /**
     * The height is the 9 px row the heart and text share, plus 5 when the backdrop is on, 2 of
     * which are the top offset render applies.
     */
    public static int height() {
        return 9 + (panel() ? 5 : 0);
    }

    /**
     * In health mode, t is the health fraction, with the maximum floored at 1 so the division
     * never uses zero. For t = 0.75, r = 128 and g = 255, so the red channel becomes 158 after the
     * +30; for t = 0.25, r = 255 and g = 128. Blue stays at 0x50.
     */
    private static int color() {
        return switch (Math.floorMod(store.getInt("hp.color", 0), 3)) {
            case 1 -> 0xFFFFFFFF;
            case 2 -> 0xFF000000 | Theme.get().accent;
            default -> {
                // Red→green by how much of the health bar is left.
                float t = Math.max(0f, Math.min(1f, health() / Math.max(1f, maxHealth())));
                int r = t > 0.5f ? Math.round(255f * (1f - t) * 2f) : 255;
                int g = t > 0.5f ? 255 : Math.round(255f * t * 2f);
                yield 0xFF000000 | (Math.min(255, r + 30) << 16) | (Math.min(255, g) << 8) | 0x50;
            }
        };
    }

    /** Paints the element. Coordinates are relative to the element origin. */
    public static void render(class_332 g, boolean preview) {
        class_327 f = class_310.method_1551().field_1772;
        int x = 0;
        int y = 0;

        // An optional rounded backdrop behind the readout; an alpha of zero turns it off.
        int bgAlpha = Math.max(0, Math.min(255, store.getInt("hp.bg_alpha", 0)));
        // The clamped alpha goes into the top byte of a dark fill; for example 128 gives
        // 0x80101216.
        if (bgAlpha > 0) {
            Glass.round(g, 0f, 0f, width(), height(), 4f, (bgAlpha << 24) | 0x101216);
            x = 3;
            y = 2;
        }
        boolean shadow = store.getBool("hp.shadow", true);

        // extra is computed once here and reused both to choose the heart sprite and to draw the
        // absorption text, so the two agree within a frame.
        String e = extra();
        if (heart()) {
            class_2960 sprite = e.isEmpty() ? HUD_HEART : HUD_HEART_ABSORB;
            g.method_52707(class_10799.field_56883, sprite, x, y, 9, 9, 0xFFFFFFFF);
            x += 11;
        }
        String main = main();
        // The text is drawn 1 px lower than the heart, and the absorption part starts 3 px after
        // the main text, the same gap width uses.
        g.method_51433(f, main, x, y + 1, color(), shadow);
        if (!e.isEmpty()) {
            x += f.method_1727(main) + 3;
            g.method_51433(f, e, x, y + 1, 0xFFFFD84A, shadow);
        }
    }

    // Vanilla heart sprites: the plain full heart and the absorbing one.
    private static final class_2960 HUD_HEART =
            class_2960.method_60656("hud/heart/full");
    private static final class_2960 HUD_HEART_ABSORB =
            class_2960.method_60656("hud/heart/absorbing_full");
}
