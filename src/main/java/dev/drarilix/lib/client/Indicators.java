/*
 * Builds three HUD readouts (frame rate, estimated tick rate and position) that register with
 * GoblinHud and add their toggles and styling settings to an Options page. register must run
 * first, because it stores the StoredConfig that options, visibility and every line builder read.
 * Each readout is a Lines supplier that returns rows of {label, value, hex colour}. The same rows
 * drive width, height and render, so the element's size always matches what is drawn. The tick
 * rate comes from onTime, which keeps static timing state smoothed across packets, and reset
 * clears that state.
 */
package dev.drarilix.lib.client;

import dev.drarilix.lib.api.Options;
import dev.drarilix.lib.api.StoredConfig;
import dev.drarilix.lib.api.Theme;
import dev.drarilix.lib.api.hud.GoblinHud;
import dev.drarilix.lib.ui.Glass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * Corner readouts — each is its own HUD element, configured from the library
 * options (FPS, TPS, coordinates) and positioned in the HUD editor like the
 * rest. TPS is estimated client-side from world-time packets.
 */
@Environment(EnvType.CLIENT)
public final class Indicators {
    /**
     * Inner padding in pixels on each side, applied only when the background panel is drawn.
     */
    private static final int PAD = 3;

    /**
     * Set by register. While it is still null, visible hides every readout.
     */
    private static StoredConfig store;

    // ---- TPS estimation ----
    private static long lastGameTime = -1;
    /**
     * System.nanoTime of the previous time packet, paired with lastGameTime to measure elapsed
     * real time.
     */
    private static long lastNanos;
    /**
     * Smoothed estimate that starts at 20, which is also the cap on each single measurement.
     */
    private static double tps = 20.0;
    /**
     * Wall-clock millis of the last packet. It stays at 0 until one arrives, so tpsLines reports
     * stale before the first packet.
     */
    private static long lastPacket;

    private Indicators() {
    }

    static void register(StoredConfig config) {
        store = config;
        // All three share anchor 0,0 and x offset 4; y offsets of 4, 18 and 32 stack them 14
        // pixels apart.
        element("fps", class_2561.method_43471("g0blinlib.ind.fps"), Indicators::fpsLines, 0, 0, 4, 4);
        element("tps", class_2561.method_43471("g0blinlib.ind.tps"), Indicators::tpsLines, 0, 0, 4, 18);
        element("coords", class_2561.method_43471("g0blinlib.ind.coords"), Indicators::coordLines, 0, 0, 4, 32);
    }

    private static void element(
            String name, class_2561 title, Lines lines, float ax, float ay, int ox, int oy
    ) {
        // The size suppliers call lines.get() on every query, so the element's width and height
        // follow the current text rather than a fixed box.
        GoblinHud.element("g0blinlib", name, title)
                .size(() -> width(lines.get()), () -> height(lines.get()))
                .position(ax, ay, ox, oy)
                .scaleRange(0.5f, 4f)
                .visibleWhen(() -> visible(name))
                .renderer((graphics, previewing) -> render(graphics, lines.get()))
                .register();
    }

    static void options(Options options) {
        // Every readout starts off. The decimals cycle stores an index from 0 to 2, which number
        // reads modulo 3. The alpha range of 0 to 255 matches the clamp in render.
        options
                .toggle(store, "ind.fps", class_2561.method_43471("g0blinlib.ind.fps"), false)
                .toggle(store, "ind.tps", class_2561.method_43471("g0blinlib.ind.tps"), false)
                .tip(class_2561.method_43471("g0blinlib.ind.tps.tip"))
                .toggle(store, "ind.coords", class_2561.method_43471("g0blinlib.ind.coords"), false)
                .header(class_2561.method_43471("g0blinlib.ind.look"))
                .toggle(store, "ind.labels", class_2561.method_43471("g0blinlib.ind.labels"), true)
                .toggle(store, "ind.facing", class_2561.method_43471("g0blinlib.ind.facing"), true)
                .toggle(store, "ind.other_dim", class_2561.method_43471("g0blinlib.ind.other_dim"), false)
                .tip(class_2561.method_43471("g0blinlib.ind.other_dim.tip"))
                .cycle(
                        store,
                        "ind.decimals",
                        class_2561.method_43471("g0blinlib.ind.decimals"),
                        List.of(class_2561.method_43470("12"), class_2561.method_43470("12.3"), class_2561.method_43470("12.34")),
                        0
                )
                .toggle(store, "ind.shadow", class_2561.method_43471("g0blinlib.hp.shadow"), true)
                .integer(store, "ind.bg_alpha", class_2561.method_43471("g0blinlib.hp.bg_alpha"), 0, 255, 90)
                .hudEditor(
                        class_2561.method_43471("g0blinlib.hp.move"),
                        "g0blinlib:fps",
                        "g0blinlib:tps",
                        "g0blinlib:coords"
                );
    }

    private static boolean visible(String name) {
        // Hidden before register has run, or while field_1724 is null.
        if (store == null || class_310.method_1551().field_1724 == null) {
            return false;
        }
        // An open HUD editor shows all three readouts regardless of their toggles, so they can
        // still be placed.
        return store.getBool("ind." + name, false) || GoblinHud.editorOpen();
    }

    /**
     * World-time packet: game time advances once per tick, so the rate of
     * change is the tick rate. Smoothed so momentary lag spikes don't make the
     * readout jump.
     */
    public static void onTime(long gameTime) {
        long now = System.nanoTime();
        // The first packet after reset, or one whose game time did not advance, only records a new
        // baseline.
        if (lastGameTime >= 0 && gameTime > lastGameTime) {
            double seconds = (now - lastNanos) / 1e9;
            // A skipped short interval is not accumulated, because the baseline below is
            // overwritten anyway.
            if (seconds > 0.2) { // skip intervals too short to measure reliably
                // For example, 40 ticks over 2.5 s measures 16; from a previous 20 this gives
                // 20*0.6 + 16*0.4 = 18.4. Likewise, 25 ticks in 1 s is capped to 20.
                double measured = Math.min(20.0, (gameTime - lastGameTime) / seconds);
                tps = tps * 0.6 + measured * 0.4;
            }
        }
        lastGameTime = gameTime;
        lastNanos = now;
        lastPacket = System.currentTimeMillis();
    }

    /** Clears the estimate so the next world starts fresh. */
    public static void reset() {
        // A baseline of -1 makes the next onTime record a baseline instead of measuring across two
        // worlds.
        lastGameTime = -1;
        tps = 20.0;
    }

    private static boolean labels() {
        return store.getBool("ind.labels", true);
    }

    private static String[][] fpsLines() {
        int fps = class_310.method_1551().method_47599();
        // 60 or more is level 0, 30 to 59 is level 1 and below 30 is level 2.
        return new String[][]{{labels() ? "FPS " : "", Integer.toString(fps), color(fps >= 60 ? 0 : fps >= 30 ? 1 : 2)}};
    }

    private static String[][] tpsLines() {
        // No packets for a while: a stale estimate would lie, so show that
        // instead of a frozen number.
        boolean stale = System.currentTimeMillis() - lastPacket > 5000;
        String value = stale ? "?" : String.format(Locale.ROOT, "%.1f", tps);
        // A stale value uses the warning colour. Otherwise, for example, 15.2 falls in the 12 to
        // 18 band and becomes level 1.
        int level = stale ? 1 : tps >= 18 ? 0 : tps >= 12 ? 1 : 2;
        return new String[][]{{labels() ? "TPS " : "", value, color(level)}};
    }

    /** Hex colour for a level: 0 good, 1 warning, anything else bad. */
    private static String color(int level) {
        return switch (level) {
            case 0 -> "55FF7A";
            case 1 -> "FFD84A";
            default -> "FF5A5A";
        };
    }

    /** One number at the user's chosen decimal precision. */
    private static String number(double value) {
        // floorMod keeps any stored integer within 0 to 2, so -1 maps to 2 and 4 maps to 1.
        return switch (Math.floorMod(store.getInt("ind.decimals", 0), 3)) {
            case 1 -> String.format(Locale.ROOT, "%.1f", value);
            case 2 -> String.format(Locale.ROOT, "%.2f", value);
            // floor rather than a cast alone, so -0.5 shows as -1 instead of 0.
            default -> Integer.toString((int) Math.floor(value));
        };
    }

    private static String[][] coordLines() {
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        // Placeholder position 0 64 0 when there is no player, so the size suppliers still get a
        // line to measure.
        double x = player == null ? 0 : player.method_23317();
        double y = player == null ? 64 : player.method_23318();
        double z = player == null ? 0 : player.method_23321();
        String main = number(x) + " " + number(y) + " " + number(z);
        if (store.getBool("ind.facing", true) && player != null) {
            // Only the first character of the facing name is kept, upper-cased.
            String facing = player.method_5735().method_10151();
            main += "  " + facing.substring(0, 1).toUpperCase(Locale.ROOT);
        }
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[]{labels() ? "XYZ " : "", main, "FFFFFF"});
        if (store.getBool("ind.other_dim", false) && player != null) {
            var dimension = player.method_73183().method_27983();
            // Dimensions are compared by reference against the two constants; any other dimension
            // adds no second line.
            boolean nether = dimension == class_1937.field_25180;
            boolean overworld = dimension == class_1937.field_25179;
            if (nether || overworld) {
                // With 0 decimals, x 100 in the nether shows 800 on the OW line, and x 100 in the
                // overworld gives 12.5, shown as 12 on the NE line.
                double scale = nether ? 8.0 : 0.125;
                String other = number(x * scale) + " " + number(z * scale);
                lines.add(new String[]{nether ? "OW " : "NE ", other, nether ? "9ADBFF" : "FF8A6A"});
            }
        }
        return lines.toArray(String[][]::new);
    }

    private static boolean panel() {
        // An alpha of 0 removes both the panel and its padding from width and height.
        return store.getInt("ind.bg_alpha", 90) > 0;
    }

    private static int width(String[][] lines) {
        var font = class_310.method_1551().field_1772;
        int widest = 0;
        for (String[] line : lines) {
            widest = Math.max(widest, font.method_1727(line[0]) + font.method_1727(line[1]));
        }
        // Widest label-plus-value width, plus 3 px on each side when a panel is drawn.
        return widest + (panel() ? PAD * 2 : 0);
    }

    private static int height(String[][] lines) {
        // Lines are 10 px apart with 9 px of text. Two lines with a panel give 2*10 - 1 + 5 = 24,
        // and one line without a panel gives 9.
        return lines.length * 10 - 1 + (panel() ? PAD * 2 - 1 : 0);
    }

    private static void render(class_332 graphics, String[][] lines) {
        var font = class_310.method_1551().field_1772;
        int bg = Math.max(0, Math.min(255, store.getInt("ind.bg_alpha", 90)));
        int x = 0;
        int y = 0;
        if (bg > 0) {
            // The clamped alpha goes into the top byte over a fixed dark RGB.
            Glass.round(graphics, 0, 0, width(lines), height(lines), 4, (bg << 24) | 0x101216);
            x = PAD;
            // PAD - 1 pairs with the +1 added at each draw, so the text starts PAD pixels down.
            y = PAD - 1;
        }
        boolean shadow = store.getBool("ind.shadow", true);
        // Forces full opacity on the theme accent, whatever alpha it carries.
        int labelColor = Theme.get().accent | 0xFF000000;
        for (String[] line : lines) {
            graphics.method_51433(font, line[0], x, y + 1, labelColor, shadow);
            // The value is drawn right after its label, in the opaque colour parsed from the row's
            // hex string.
            graphics.method_51433(font, line[1], x + font.method_1727(line[0]), y + 1,
                    0xFF000000 | Integer.parseInt(line[2], 16), shadow);
            // Same 10 px pitch that height assumes.
            y += 10;
        }
    }

    @Environment(EnvType.CLIENT)
    private interface Lines {
        String[][] get();
    }
}
