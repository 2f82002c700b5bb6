package dev.drarilix.lib.ui;

import dev.drarilix.lib.api.GoblinMod;
import dev.drarilix.lib.api.Theme;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Resolves a mod's own logo and draws it into a square slot.
 *
 * <p>Two sources:
 * <ul>
 *   <li><b>Goblin mods</b> may give an explicit texture through {@link GoblinMod#icon()}; it is used
 *       when the resource actually exists.</li>
 *   <li><b>Everything else</b> falls back to the {@code icon} declared in the mod's
 *       {@code fabric.mod.json}, read from the loader metadata in its {@code assets/<namespace>/<path>}
 *       form and used directly as a texture id.</li>
 * </ul>
 *
 * <p>A mod with no usable icon gets a lettered tile instead.
 *
 * <p>Client-only; lookups are resolved once and cached.
 */
@Environment(EnvType.CLIENT)
public final class ModIcons {

    /** Mod id to resolved texture. Empty means looked up once and found nothing. */
    private static final Map<String, Optional<class_2960>> CACHE = new HashMap<>();

    private ModIcons() {
    }

    /**
     * Draw the mod's logo filling the slot on a translucent rounded backing. A mod with no icon gets
     * the lettered tile so every slot still reads.
     *
     * @param modId  mod to read the icon from
     * @param label  letter source for the fallback tile when there is no icon to display
     * @param accent tile fill when there is no icon to display; {@code 0} uses the theme accent
     * @param size   the slot, square
     * @param alpha  per-item fade
     */
    public static void draw(class_332 graphics, class_327 font, String modId, String label, int accent,
                            int x, int y, int size, float alpha) {
        class_2960 icon = icon(modId);
        if (icon != null) {
            // A faint dark rounded backing behind the logo, then the logo stretched over the whole slot.
            int radius = Math.max(3, size / 4);
            Glass.round(graphics, x, y, size, size, radius, Glass.mul(0x33000000, alpha));
            graphics.method_25291(class_10799.field_56883, icon, x, y, 0f,
                    0f, size, size, size, size, Glass.mul(0xFFFFFFFF, alpha));
            return;
        }

        // Lettered tile: a drawn, zero-dependency fallback that reads as an icon so a mod with no
        // declared logo still looks cared-for rather than blank.
        int paint = accent == 0 ? Theme.get().accent : accent;
        Glass.round(graphics, x, y, size, size, Math.max(3f, size / 4f), Glass.mul(Glass.mix(paint, 0xFF000000, 0.15f), alpha));
        // A subtle top-weighted shade so the tile reads as lit, not a flat swatch.
        Glass.round(graphics, x, y, size, size / 2f, Math.max(3f, size / 4f), Glass.mul(0x22FFFFFF, alpha));

        String letter = label == null || label.isBlank() ? "?" : label.substring(0, 1).toUpperCase();
        int ink = Glass.mul(Glass.readableOn(paint), alpha);
        // Centers the letter with a one-pixel nudge right and down. For size 16 and a glyph 6
        // wide, it lands at x+6, y+5.
        graphics.method_51433(font, letter, x + (size - font.method_1727(letter)) / 2 + 1,
                y + (size - 8) / 2 + 1, ink, false);
    }

    /**
     * The mod's texture, resolved once.
     *
     * @return the texture for the mod, or {@code null} when it declares or registers none
     */
    public static class_2960 icon(String modId) {
        // Misses are cached as an empty Optional, so a mod without an icon is looked up only once;
        // computeIfAbsent would not store a plain null.
        return CACHE.computeIfAbsent(modId, ModIcons::find).orElse(null);
    }

    /** Drop the cache when the loaded mod set changes. */
    public static void clear() {
        CACHE.clear();
    }

    private static Optional<class_2960> find(String modId) {
        // An explicit Goblin mod icon wins, but only if the resource really exists, so a wrong id falls
        // through to the mod's own declared icon.
        GoblinMod entry = GoblinMod.get(modId);
        if (entry != null && entry.icon() != null) {
            if (exists(entry.icon())) {
                return Optional.of(entry.icon());
            }
        }

        // Otherwise the mod's own declared icon: read the assets/<namespace>/<path> form out of the
        // loader metadata and use it directly as a texture id.
        Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer(modId);
        if (mod.isEmpty()) {
            return Optional.empty();
        }
        // Asks the loader for the declared icon nearest 64 pixels when the mod lists several
        // sizes.
        Optional<String> declared = mod.get().getMetadata().getIconPath(64);
        if (declared.isEmpty()) {
            return Optional.empty();
        }
        // Backslashes and a leading slash are normalized first so the assets/ prefix test matches.
        // Example: "/assets/foo/icon.png" gives namespace "foo" and path "icon.png".
        String path = declared.get().replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // A declared path outside assets/ cannot be turned into a texture id, so the mod gets the
        // lettered tile.
        if (!path.startsWith("assets/")) {
            return Optional.empty();
        }
        String remainder = path.substring("assets/".length());
        int split = remainder.indexOf('/');
        // Rejects both a missing slash (-1) and an empty namespace such as "assets//icon.png" (0).
        if (split <= 0) {
            return Optional.empty();
        }

        class_2960 id = class_2960.method_43902(remainder.substring(0, split), remainder.substring(split + 1));
        return id != null && exists(id) ? Optional.of(id) : Optional.empty();
    }

    /** Whether the client's resource manager has a resource for this id (guarding against a stale or wrong id). */
    private static boolean exists(class_2960 id) {
        try {
            // Any runtime failure during the lookup counts as absent, so drawing falls back to the
            // tile instead of throwing.
            return class_310.method_1551().method_1478().method_14486(id).isPresent();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
