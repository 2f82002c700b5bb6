/*
 * Lists the config files that belong to this library or to registered mods, and opens a clicked
 * file, or the library's own config folder, with the system's default handler. scan walks the
 * config folder and keeps matching files in case-insensitive path order. render rescans once the
 * last scan is more than 3 seconds old, clamps the scroll offset, and records each drawn row's
 * file index and y position in rows. mouseClicked hit-tests against those rows, so a click can
 * only match a row drawn on the last frame.
 */
package dev.drarilix.lib.ui;

import dev.drarilix.lib.DrarilixLib;
import dev.drarilix.lib.api.GoblinMod;
import dev.drarilix.lib.api.Page;
import dev.drarilix.lib.api.Theme;
import dev.drarilix.lib.api.UiSound;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Browses the config folder and opens files in the OS editor. Rescans on a timer. */
@Environment(EnvType.CLIENT)
public final class ConfigsPage implements Page {

    private static final int ROW = 22;

    private Host host;
    private final List<Path> files = new ArrayList<>();
    /**
     * Rebuilt on every render and holding only drawn rows, so clicks are tested against exactly
     * what was on screen.
     */
    private final List<int[]> rows = new ArrayList<>(); // {fileIndex, rowY}
    private int folderX, folderY, folderW, listTop;
    private float scroll;
    private long scanned;

    @Override public void init(Host h) { host = h; scan(); }

    private void scan() {
        files.clear();
        scanned = System.currentTimeMillis();
        Path cfg = FabricLoader.getInstance().getConfigDir();
        List<String> ids = new ArrayList<>();
        for (GoblinMod m : GoblinMod.all()) ids.add(m.id().toLowerCase(Locale.ROOT));
        // Depth 2 covers files directly in the config folder and one subfolder level:
        // "foo/bar.json" is reached, "foo/a/b.json" is not.
        try (Stream<Path> walk = Files.walk(cfg, 2)) {
            walk.filter(Files::isRegularFile).forEach(p -> {
                Path rel = cfg.relativize(p);
                String key = rel.toString().replace('\\', '/').toLowerCase(Locale.ROOT);
                if (key.startsWith("g0blinlib/")) { files.add(p); return; }
                for (String id : ids) {
                    // Requiring a separator after the id keeps id "map" from matching
                    // "mapper.json", while "map.json", "map/x.toml" and "map-client.json" all
                    // match.
                    if (key.startsWith(id + ".") || key.startsWith(id + "/") || key.startsWith(id + "-")) {
                        files.add(p); return;
                    }
                }
            });
        } catch (IOException ignored) {
        } catch (RuntimeException ignored) {
        }
        files.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
    }

    @Override public void render(class_332 g, Rect r, int mx, int my, float partialTick) {
        // Periodic rescans let files created or deleted outside the game show up without reopening
        // the page.
        if (System.currentTimeMillis() - scanned > 3000L) scan();
        Theme t = Theme.get();
        class_327 font = host.font();
        rows.clear();

        // "open folder" affordance at the top.
        class_2561 folder = class_2561.method_43471("g0blinlib.configs.folder");
        folderW = font.method_27525(folder) + 18;
        folderX = r.x(); folderY = r.y() + 2;
        // Uses the same 16-pixel-high box that mouseClicked tests, so highlight and click agree.
        boolean hot = mx >= folderX && mx < folderX + folderW && my >= folderY && my < folderY + 16;
        Glass.round(g, folderX, folderY, folderW, 16, 6f, hot ? t.accent : Glass.mix(t.row, t.accent, 0.3f));
        g.method_51439(font, folder, folderX + 9, folderY + 4, hot ? t.onAccent : t.accentInk, false);
        g.method_51439(font, class_2561.method_43471("g0blinlib.configs.hint"),
                folderX + folderW + 10, folderY + 4, t.muted, false);

        listTop = r.y() + 26;
        if (files.isEmpty()) {
            Glass.round(g, r.x(), listTop, r.w(), 28, 9f, t.row);
            g.method_51439(font, class_2561.method_43471("g0blinlib.configs.empty"),
                    r.x() + 12, listTop + 10, t.muted, false);
            return;
        }
        int contentH = files.size() * ROW;
        int viewH = r.bottom() - listTop;
        // Clamps scroll to 0 through contentH - viewH; for example, 10 files give contentH 220,
        // and with viewH 150 the maximum is 70. Content shorter than the view forces 0. The clamp
        // lives here because mouseScrolled changes scroll without bounds.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentH - viewH)));
        Glass.round(g, r.x(), listTop, r.w() - 4,
                Math.min(contentH, viewH + (int) scroll) - (int) scroll, 9f, t.row);
        Path cfg = FabricLoader.getInstance().getConfigDir();
        int visualY = listTop - Math.round(scroll);
        for (int i = 0; i < files.size(); i++) {
            final Path p = files.get(i);
            int y = visualY;
            visualY += ROW;
            // Off-screen rows are skipped, but visualY has already advanced, so later rows keep
            // their positions.
            if (y + ROW <= listTop || y >= r.bottom()) continue;
            boolean rowHot = mx >= r.x() && mx < r.right() - 4
                    && my >= y && my < y + ROW && my >= listTop;
            if (rowHot) Glass.round(g, r.x() + 3, y + 2, r.w() - 10, ROW - 4, 6f, t.rowHot);
            if (i > 0) Glass.hairlineH(g, r.x() + 10, y, r.w() - 24, t.panelEdge);
            String rel = cfg.relativize(p).toString().replace('\\', '/');
            g.method_51439(font, class_2561.method_43470(rel).method_27692(class_124.field_1070),
                    r.x() + 10, y + 7, t.ink, false);
            String kb = size(p);
            g.method_51433(font, kb, r.right() - 14 - font.method_1727(kb), y + 7, t.muted, false);
            rows.add(new int[]{i, y});
        }
    }

    @Override public boolean mouseClicked(class_11909 in, boolean dbl, Rect r) {
        // Only button 0 is handled; any other button returns false.
        if (in.method_74245() != 0) return false;
        if (in.comp_4798() >= folderX && in.comp_4798() < folderX + folderW
                && in.comp_4799() >= folderY && in.comp_4799() < folderY + 16) {
            open(FabricLoader.getInstance().getConfigDir().resolve("g0blinlib"));
            return true;
        }
        for (int[] row : rows) {
            if (in.comp_4799() >= row[1] && in.comp_4799() < row[1] + ROW && in.comp_4799() >= listTop
                    && in.comp_4798() >= r.x() && in.comp_4798() < r.right()) {
                open(files.get(row[0]));
                return true;
            }
        }
        return false;
    }

    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy, Rect r) {
        // One scroll step moves one row; a positive dy lowers the offset toward the top, and the
        // next render clamps it.
        scroll -= (float) dy * ROW;
        return true;
    }

    /** Hand the file/folder to the OS, creating its folder first if needed. */
    private static void open(Path path) {
        UiSound.click();
        try {
            // A non-directory path that exists or contains a dot gets its parent created; any
            // other path is created as a directory itself, so a missing "g0blinlib" folder is made
            // before opening.
            Files.createDirectories(!Files.isDirectory(path)
                    && (Files.exists(path) || path.toString().contains(".")) ? path.getParent() : path);
            class_156.method_668().method_673(path.toUri());
        } catch (IOException | RuntimeException ex) {
            DrarilixLib.LOGGER.warn("Could not open {}", path, ex);
        }
    }

    private static String size(Path p) {
        try {
            long b = Files.size(p);
            // Sizes under 1024 show in bytes; 1536 bytes shows as "1.5 KB". An unreadable file
            // gives an empty string.
            if (b < 1024) return b + " B";
            return String.format(Locale.ROOT, "%.1f KB", b / 1024.0);
        } catch (IOException e) { return ""; }
    }
}
