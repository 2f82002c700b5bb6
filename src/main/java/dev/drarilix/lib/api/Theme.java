package dev.drarilix.lib.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The DrarilixLib colour system: one ordinary JSON file at {@code config/g0blinlib/theme.json},
 * editable by hand, and read live through {@link #get}.
 *
 * <p>The model is small: a few base surfaces, content colours for text on them, and a single
 * <em>accent</em> from which its label and ink colours are derived. Opacity is one field mixed into
 * the panel fills.
 *
 * <p>Every field is written to the file; a file from an older schema version is replaced by the
 * defaults.
 */
public final class Theme {

  /** Bump on any breaking field change; older files are discarded rather than half-migrated. */
  public static final int VERSION = 3;

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  /**
   * This is filled lazily by saved() and replaced by reload().
   */
  private static Theme current;
  private static boolean dirty;

  // -------------------------------------------------------------- the file

  /** The theme schema this file was written for. */
  public int version = VERSION;

  /** Whether these are the dark defaults; picks the fallback neutrals when values are repaired. */
  public boolean dark = true;

  /** Main surface. */
  public int panel = 0xFF16171B;

  /** Top edge of the main surface; a hairline of where one plane ends and the next begins. */
  public int panelEdge = 0x1FFFFFFF;

  /** The sidebar plane. */
  public int sidebar = 0xFF101114;

  /** Row plane. */
  public int row = 0xFF1E2025;

  /** Hovered row plane. */
  public int rowHot = 0xFF262930;

  /** Input well — inset relative to the row it sits in. */
  public int field = 0xFF121317;

  /** Content on the main surface. */
  public int ink = 0xFFF1F3F6;

  /** Metadata and descriptions. */
  public int muted = 0xFF8B919C;

  /** The accent colour; always stored opaque. */
  public int accent = 0xFF4C9EFF;

  /** Accent shade for text and thin lines, derived in {@link #setAccent}. */
  public int accentInk = 0xFFCEE4FF;

  /** Label drawn on a solid accent fill. */
  public int onAccent = 0xFFFFFFFF;

  /** Unfilled portion of the slider runway. */
  public int track = 0xFF3A3D45;

  /** Full-screen dim behind a modal dialog or overlay. */
  public int scrim = 0x8C05060A;

  /** Destructive or invalid state. */
  public int danger = 0xFFFF5A52;

  /** Success state; independent of the user accent. */
  public int success = 0xFF34C759;

  /** Opacity of the surface fills; how much of the world behind the panel shows through. */
  public float panelAlpha = 0.94f;

  /** Corner radius in logical pixels. */
  public float corner = 12f;

  /** Animation speed, from 0.05 to 1. */
  public float speed = 0.35f;

  /** Backdrop blur behind panels and dialogs. */
  public boolean blur = true;

  /** UI click and toggle sounds. */
  public boolean sounds = true;

  /** The classic DrarilixLib look, used while the menu is drawing. */
  public boolean classic = false;

  // ---------------------------------------------------------------- access

  /**
   * The <em>active</em> colours. While the menu is drawing with Classic on, this is the classic
   * palette carrying the saved sounds, speed, blur and accent; everywhere else it is the saved
   * theme.
   */
  public static Theme get() {
    Theme saved = saved();
    // Classic is served only while the menu is drawing. Everywhere else, the saved theme is
    // returned even with Classic on.
    if (!saved.classic || !menu) return saved;
    // The view is built once and reused until reload. The shared fields are copied onto it on
    // every call.
    if (classicView == null) classicView = classicDefaults();
    classicView.sounds = saved.sounds;
    classicView.speed = saved.speed;
    classicView.blur = saved.blur;
    // A changed saved accent has to move the derived accent colours too.
    if (classicView.accent != (saved.accent | 0xFF000000)) classicView.setAccent(saved.accent);
    return classicView;
  }

  /** The <em>saved</em> theme: what is edited and what is written to the file. */
  public static Theme saved() {
    if (current == null) current = load();
    return current;
  }

  /** True while the saved theme is Classic. */
  public static boolean isClassic() {
    return saved().classic;
  }

  private static Theme classicView;
  private static boolean menu;

  /** Marks whether the menu is currently drawing; {@link #get} only returns Classic inside it. */
  public static void drawingMenu(boolean inside) {
    menu = inside;
  }

  /** True while the menu is drawing and the saved theme is Classic. */
  public static boolean classicNow() {
    return menu && saved().classic;
  }

  /** Classic's colours in the theme schema. */
  public static Theme classicDefaults() {
    Theme t = new Theme();
    // setAccent gives the Classic ink only to the cached view, so it is set after setAccent here.
    t.classic = true;
    t.dark = true;
    t.panel = 0xFF1B1B1B;
    t.panelEdge = 0xFF000000;
    t.sidebar = 0xFF111111;
    t.row = 0xFF4A4A4A;
    t.rowHot = 0xFF636363;
    t.field = 0xFF000000;
    t.ink = 0xFFFFFFFF;
    t.muted = 0xFFA8A8A8;
    t.track = 0xFF2B2B2B;
    t.scrim = 0x40000000;
    t.danger = 0xFFFF5555;
    t.success = 0xFF55FF55;
    t.panelAlpha = 0.92f;
    t.corner = 0f;
    t.setAccent(0xFF4C9EFF);
    t.accentInk = 0xFFFFFF55;
    return t;
  }

  /** Drops the cached instance and reloads from disk. */
  public static void reload() {
    current = load();
    // Dropping the view makes the next get rebuild it from the reloaded theme.
    classicView = null;
  }

  /** Panel fill with the shared transparency applied. */
  public int panelColor() {
    return withAlpha(panel, panelAlpha);
  }

  /** Sidebar fill, slightly more opaque so the two planes never blend into one another. */
  public int sidebarColor() {
    // With panelAlpha at 0.94, the sidebar gets 0.97. From 0.97 upward it is capped at 1.
    return withAlpha(sidebar, Math.min(1f, panelAlpha + 0.03f));
  }

  // ---------------------------------------------------------------- presets

  /** Restores the dark defaults for colours, accent, opacity, corner and speed, then saves. */
  public void reset() {
    Theme defaults = darkDefaults();
    copyColors(defaults);
    // dark must be set before setAccent, because accentInk is derived from it. Blur, sounds and
    // classic are left as they are.
    dark = true;
    setAccent(defaults.accent);
    panelAlpha = defaults.panelAlpha;
    corner = defaults.corner;
    speed = defaults.speed;
    save();
  }

  /** Swaps every colour to a preset's, keeping the current accent. */
  public void preset(boolean darkMode) {
    int keepAccent = accent;
    Theme fresh = darkMode ? darkDefaults() : lightDefaults();
    copyColors(fresh);
    // dark must be set before setAccent for the same reason. Unlike reset, this does not save.
    dark = darkMode;
    setAccent(keepAccent);
  }

  /** Sets the accent and derives its label colour and ink from it. */
  public void setAccent(int argb) {
    // The alpha is forced opaque, whatever alpha the caller passed.
    accent = argb | 0xFF000000;
    // A bright accent gets a dark label so the text stays readable on the fill.
    float brightness = luma(accent);
    // For the default accent 0xFF4C9EFF, the luma is about 0.58. That is not above 0.62, so the
    // label stays white.
    onAccent = brightness > 0.62f ? 0xFF101216 : 0xFFFFFFFF;
    // In dark mode, each channel moves 72% toward white, so a channel of 100 becomes 212. In light
    // mode, it moves 32% toward black.
    accentInk = this == classicView ? 0xFFFFFF55 : dark ? mix(accent, 0xFFFFFFFF, 0.72f) : mix(accent, 0xFF000000, 0.32f);
  }

  /** Marks the theme for saving on the next {@link #flush}. */
  public void saveLater() {
    // The flag is static, and flush writes only the saved instance.
    dirty = true;
  }

  /** Saves the current theme if a save was scheduled. */
  public static void flush() {
    if (dirty && current != null) current.save();
  }

  /** Writes this theme to {@code theme.json} immediately; I/O errors are ignored. */
  public void save() {
    // The flag is cleared before writing, so a failed write is not retried by flush.
    dirty = false;
    Path path = path();
    try {
      Files.createDirectories(path.getParent());
      try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
        // Gson skips static fields, so current, dirty, classicView and menu never reach the file.
        GSON.toJson(this, writer);
      }
    } catch (IOException ignored) {
      // best effort; a failed save only costs the palette on next launch
    }
  }

  // --------------------------------------------------------------- values

  /** Dark defaults: the field initialisers. */
  public static Theme darkDefaults() {
    return new Theme();
  }

  /** Light defaults: the same structure pushed to high lightness with dark content colours. */
  public static Theme lightDefaults() {
    Theme d = new Theme();
    d.dark = false;
    d.panel = 0xFFF5F6F8;
    d.panelEdge = 0x26000000;
    d.sidebar = 0xFFEBEDF1;
    d.row = 0xFFFFFFFF;
    d.rowHot = 0xFFF0F3F8;
    d.field = 0xFFE9ECF1;
    d.ink = 0xFF16191F;
    d.muted = 0xFF6E7582;
    d.track = 0xFFD3D8E0;
    d.scrim = 0x59000000;
    d.setAccent(0xFF2F7BEA);
    return d;
  }

  private void copyColors(Theme from) {
    panel = from.panel;
    panelEdge = from.panelEdge;
    sidebar = from.sidebar;
    row = from.row;
    rowHot = from.rowHot;
    field = from.field;
    ink = from.ink;
    muted = from.muted;
    track = from.track;
    scrim = from.scrim;
    danger = from.danger;
    success = from.success;
  }

  private static Theme load() {
    Path path = path();
    if (!Files.isRegularFile(path)) {
      Theme fresh = new Theme();
      // The file is created so there is something to edit by hand.
      fresh.save();
      return fresh;
    }
    try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
      Theme loaded = GSON.fromJson(reader, Theme.class);
      // Only older versions are discarded. A file with a higher version is loaded and sanitized.
      if (loaded == null || loaded.version < VERSION) {
        // The schema changed underneath this file; start fresh with the defaults.
        Theme fresh = new Theme();
        fresh.save();
        return fresh;
      }
      return loaded.sanitized();
    } catch (IOException | RuntimeException ignored) {
      // A read or parse failure returns defaults without saving, so the broken file stays on disk
      // to be repaired.
      return new Theme();
    }
  }

  /** Resets out-of-range or missing values so a hand-edited file stays sane. */
  private Theme sanitized() {
    // The allowed ranges are 0.35 to 1 for panelAlpha, 0 to 24 for corner, and 0.05 to 1 for
    // speed. A value outside its range returns to its default.
    if (panelAlpha < 0.35f || panelAlpha > 1f) panelAlpha = 0.94f;
    if (corner < 0f || corner > 24f) corner = 12f;
    if (speed < 0.05f || speed > 1f) speed = 0.35f;
    // The fallback is chosen by dark, so a light file gets the light well.
    if ((field >>> 24) == 0) field = dark ? 0xFF121317 : 0xFFE9ECF1;
    // A zero alpha means the colour is missing from the file; derive or restore it.
    if ((onAccent >>> 24) == 0) setAccent(accent);
    if ((danger >>> 24) == 0) danger = 0xFFFF5A52;
    if ((success >>> 24) == 0) success = 0xFF34C759;
    return this;
  }

  // --------------------------------------------------------------- colors

  /** @return {@code argb} with its alpha scaled by {@code alpha} (0–1); a zero alpha counts as opaque. */
  public static int withAlpha(int argb, float alpha) {
    int a = (argb >>> 24) & 0xFF;
    // With an alpha of 0.94, 0xFF16171B becomes 0xF016171B, because 255 × 0.94 ≈ 239.7 rounds to
    // 240. A zero alpha with 0.5 gives 0x80.
    if (a == 0) a = 0xFF;
    // The factor is clamped to 0–1, so the result always fits in one byte.
    int scaled = Math.round(a * Math.max(0f, Math.min(1f, alpha)));
    return (scaled << 24) | (argb & 0xFFFFFF);
  }

  /** Perceived brightness of a colour in 0–1 (Rec. 709 luma). */
  private static float luma(int argb) {
    float r = ((argb >> 16) & 0xFF) / 255f;
    float g = ((argb >> 8) & 0xFF) / 255f;
    float b = (argb & 0xFF) / 255f;
    return 0.2126f * r + 0.7152f * g + 0.0722f * b;
  }

  /** Channel-wise linear mix from one colour towards another by {@code t}. */
  private static int mix(int a, int b, float t) {
    // Alpha is mixed too, so mixing an opaque colour toward opaque white or black stays opaque.
    int al = Math.round(((a >>> 24) & 0xFF) + (((b >>> 24) & 0xFF) - ((a >>> 24) & 0xFF)) * t);
    int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
    int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
    int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
    return (al << 24) | (r << 16) | (g << 8) | bl;
  }

  private static Path path() {
    return FabricLoader.getInstance().getConfigDir().resolve("g0blinlib").resolve("theme.json");
  }
}
