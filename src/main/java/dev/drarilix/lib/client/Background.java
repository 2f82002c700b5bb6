package dev.drarilix.lib.client;

import dev.drarilix.lib.DrarilixLib;
import dev.drarilix.lib.api.StoredConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * The background image of the library's screens.
 *
 * <p>The library ships a built-in background. Any PNG in {@code config/g0blinlib/backgrounds/}
 * can be chosen instead; a file that cannot be read falls back to the built-in art.
 */
@Environment(EnvType.CLIENT)
public final class Background {

    /** The built-in background, used when no custom image is chosen. */
    public static final class_2960 BUILT_IN =
            class_2960.method_60655("g0blinlib", "textures/gui/background.png");
    /** The texture a chosen custom image is uploaded to. */
    private static final class_2960 CUSTOM =
            class_2960.method_60655("g0blinlib", "dynamic/background");

    /**
     * Pixel size reported in a Picture for BUILT_IN; it should match the shipped texture so
     * screens scale the built-in art correctly.
     */
    private static final int BUILT_IN_W = 960;
    private static final int BUILT_IN_H = 540;

    /**
     * Holds "file|modification millis" of the last decode attempt, successful or not; null forces
     * the next picture() call to decode again.
     */
    private static String loadedKey;
    private static int loadedW;
    private static int loadedH;
    /**
     * False after a failed decode, so picture() keeps returning the built-in art until the key
     * changes.
     */
    private static boolean loadedOk;

    private Background() {}

    /** A background to draw: the texture and its pixel size. */
    @Environment(EnvType.CLIENT)
    public record Picture(class_2960 texture, int width, int height) {}

    private static StoredConfig cfg() {
        return StoredConfig.get("g0blinlib");
    }

    /**
     * Creates the folder on every call. A failure to create it is ignored, so the returned path
     * may not exist; files() then yields an empty list.
     */
    public static Path folder() {
        Path dir = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("g0blinlib")
                .resolve("backgrounds");
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        return dir;
    }

    /** Installed PNG files, alphabetical. */
    public static List<String> files() {
        List<String> out = new ArrayList<>();
        // Any listing failure leaves the list empty. The extension test ignores case, so "A.PNG"
        // is listed too.
        try (Stream<Path> stream = Files.list(folder())) {
            stream.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .map(p -> p.getFileName().toString())
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(out::add);
        } catch (IOException ignored) {
        }
        return out;
    }

    public static String chosen() {
        return cfg().getString("bg_file", "");
    }

    public static class_2561 chosenName() {
        String c = chosen();
        return c.isEmpty() ? class_2561.method_43471("g0blinlib.bg.built_in") : class_2561.method_43470(c);
    }

    /** Steps to the next background, through the built-in one and every installed image. */
    public static void next() {
        // Slot 0 is the empty string, meaning the built-in art. If the chosen file is no longer
        // installed, indexOf gives -1 and (−1 + 1) % n lands on slot 0. With ["", "a.png",
        // "b.png"] and "b.png" chosen, (2 + 1) % 3 = 0 wraps back to built-in.
        List<String> options = new ArrayList<>();
        options.add("");
        options.addAll(files());
        int i = options.indexOf(chosen());
        choose(options.get((i + 1) % options.size()));
    }

    public static void choose(String file) {
        // Null is stored as "", which selects the built-in art.
        cfg().setString("bg_file", file == null ? "" : file);
    }

    /** Copies {@code source} into the folder and selects it. */
    public static boolean importFile(Path source) {
        String name = source.getFileName().toString();
        String lower = name.toLowerCase(Locale.ROOT);
        // Only the name and file type are checked here; a bad image is caught later, when
        // picture() decodes it.
        if (!lower.endsWith(".png") || !Files.isRegularFile(source)) {
            return false;
        }
        try {
            Files.copy(source, folder().resolve(name), StandardCopyOption.REPLACE_EXISTING);
            choose(name);
            // Forces a fresh decode even if the copied file keeps the same name and modification
            // time as the one it replaced.
            loadedKey = null;
            return true;
        } catch (IOException e) {
            DrarilixLib.LOGGER.warn("Could not copy {}", source, e);
            return false;
        }
    }

    /**
     * The picture to draw this frame. The chosen file is decoded again only when its name or
     * modification time changes.
     */
    public static Picture picture() {
        String file = chosen();
        if (file.isEmpty()) {
            return new Picture(BUILT_IN, BUILT_IN_W, BUILT_IN_H);
        }
        Path path = folder().resolve(file);
        String key;
        try {
            // The modification time is part of the key, so an overwritten file with the same name
            // is picked up. If the file is unreadable, the built-in art is used and the cached
            // state stays untouched.
            key = file + "|" + Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return new Picture(BUILT_IN, BUILT_IN_W, BUILT_IN_H);
        }
        if (!key.equals(loadedKey)) {
            // The key is recorded before decoding, so a file that fails is not retried every
            // frame, only after its name or time changes.
            loadedKey = key;
            loadedOk = false;
            try (InputStream in = Files.newInputStream(path)) {
                class_1011 img = class_1011.method_4309(in);
                loadedW = img.method_4307();
                loadedH = img.method_4323();
                class_1043 tex = new class_1043(() -> "g0blinlib background", img);
                tex.method_4524();
                class_310.method_1551().method_1531().method_4616(CUSTOM, tex);
                loadedOk = true;
            } catch (IOException | RuntimeException e) {
                DrarilixLib.LOGGER.warn("Could not read background {}", path, e);
            }
        }
        return loadedOk
                ? new Picture(CUSTOM, loadedW, loadedH)
                : new Picture(BUILT_IN, BUILT_IN_W, BUILT_IN_H);
    }
}
