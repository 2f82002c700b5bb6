/*
 * Does ARGB colour arithmetic and draws GUI shapes whose coordinates and sizes arrive in GUI
 * units. Each drawing helper multiplies by scale(), rounds to whole physical pixels, and draws
 * under a pose scaled by 1/s, so shapes land on exact pixel boundaries. Rounded shapes go from
 * round or outline into roundPixels or ringPixels. Those stamp four corner quarters from an
 * anti-aliased texture and fill the straight spans between them with flat rectangles. make builds
 * each corner texture once per pixel radius (and per stroke for rings), registers it with the
 * client texture manager, and keeps it in one of two static maps. Each pose push here is popped in
 * the same method, so callers' transforms are left unchanged; when the classic theme is active,
 * the rounded helpers draw square boxes and shadow draws nothing.
 */
package dev.drarilix.lib.ui;

import dev.drarilix.lib.api.Theme;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.joml.Matrix3x2fStack;

/**
 * The library's drawing helpers: rounded rectangles, layered drop shadows, alpha fills, hairline
 * outlines, flat highlights, and smooth gradients, all expressed in <em>GUI units</em>.
 * <p>
 * Coordinates and sizes are GUI units and are snapped to physical pixels using the window's GUI
 * scale ({@link #scale()}). Rounded corners are drawn from cached anti-aliased disc and ring
 * textures, one per pixel radius, with flat fills between them.
 * <p>
 * In the classic theme, shapes fall back to square boxes with bevelled edges.
 */
@Environment(EnvType.CLIENT)
@SuppressWarnings({"deprecation", "IntegerDivisionInFloatingPointContext", "SameParameterValue"})
public final class Glass {
  private Glass() {
  }

  /**
   * Multiplies the alpha of an ARGB colour.
   */
  public static int mul(int color, float a) {
    // The unsigned shift keeps a high alpha bit from sign-extending, giving an alpha of 0 to 255.
    int alpha = color >>> 24 & 0xFF;
    // The factor is clamped to 0 to 1, so alpha can only shrink; for example, alpha 200 with a =
    // 0.5 gives 100.
    int scaled = Math.round(alpha * class_3532.method_15363(a, 0f, 1f));
    return scaled << 24 | (color & 0x00_FFFFFF);
  }

  public static int alpha(int color, int alpha) {
    // An out-of-range alpha is clamped, so 300 becomes 255 and -5 becomes 0, and the RGB bits are
    // kept as they are.
    return class_3532.method_15340(alpha, 0, 255) << 24 | (color & 0x00_FFFFFF);
  }

  public static int mix(int a, int b, float t) {
    // t is clamped, so the result never goes past either colour: t = 0 gives a and t = 1 gives b.
    t = class_3532.method_15363(t, 0f, 1f);
    // mixChannel masks both of its inputs, so the unmasked alpha shift is enough here.
    int alpha = mixChannel(a >>> 24, b >>> 24, t);
    int red = mixChannel(a >> 16 & 0xFF, b >> 16 & 0xFF, t);
    int green = mixChannel(a >> 8 & 0xFF, b >> 8 & 0xFF, t);
    int blue = mixChannel(a & 0xFF, b & 0xFF, t);
    return alpha << 24 | red << 16 | green << 8 | blue;
  }

  public static float luma(int color) {
    float r = (color >> 16 & 0xFF) / 255f;
    float g = (color >> 8 & 0xFF) / 255f;
    float b = (color & 0xFF) / 255f;
    // Weighted sum of the stored channel values with green weighted most; alpha is ignored, so the
    // result runs from 0 for black to 1 for white.
    return 0.2126f * r + 0.7152f * g + 0.0722f * b;
  }

  public static int readableOn(int background) {
    // Pure yellow has a luma of about 0.93 and gets the dark text colour, while pure blue, at
    // about 0.07, gets white.
    return luma(background) > 0.6f ? 0xFF111318 : 0xFFFFFFFF;
  }

  public static int lighten(int color, float amount) {
    // Blends toward white at the same alpha, so only RGB moves; a channel of 100 lightened by 0.28
    // becomes round(143.4) = 143.
    return mix(color, (color & 0xFF000000) | 0x00FFFFFF, amount);
  }

  public static int darken(int color, float amount) {
    // Blends toward black and keeps the original alpha.
    return mix(color, color & 0xFF000000, amount);
  }

  private static int mixChannel(int from, int to, float t) {
    // Rounds to the nearest value, so blending from 0 to 255 at t = 0.5 gives round(127.5) = 128.
    return Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
  }

  public static void fill(class_332 g, int x, int y, int w, int h, int radius, int color) {
    round(g, x, y, w, h, radius, color);
  }

  public static void stroke(class_332 g, int x, int y, int w, int h, int radius, int color) {
    // The stroke is one physical pixel, whatever the GUI scale.
    outline(g, x, y, w, h, radius, color, 1f);
  }

  public static boolean classic() {
    return Theme.classicNow();
  }

  // The fill is always drawn; the bevel is added only for fully opaque boxes at least 8 by 8
  // units. The dark edges are drawn last and cover the top-right and bottom-left corners.
  private static void classicBox(class_332 g, float x, float y, float w, float h, int color) {
    rect(g, x, y, w, h, color);
    if ((color >>> 24 & 0xFF) == 255 && w >= 8f && h >= 8f) {
      int light = lighten(color, 0.28f);
      int dark = darken(color, 0.45f);
      rect(g, x, y, w, 1f, light);
      rect(g, x, y, 1f, h, light);
      rect(g, x, y + h - 1f, w, 1f, dark);
      rect(g, x + w - 1f, y, 1f, h, dark);
    }
  }

  private static class_2960 sprite(String path) {
    return class_2960.method_60656(path);
  }

  public static void vanillaButton(class_332 g, int x, int y, int w, int h, boolean hovered, boolean enabled, float alpha) {
    // disabled takes precedence over hovered.
    String path = !enabled ? "widget/button_disabled" : hovered ? "widget/button_highlighted" : "widget/button";
    // The tint is white with only its alpha scaled, so the sprite keeps its colours and fades.
    g.method_52707(class_10799.field_56883, sprite(path), x, y, w, h, mul(0xFFFFFFFF, alpha));
  }

  public static void vanillaSlider(class_332 g, int x, int y, int w, int h, float t, boolean active, float alpha) {
    int color = mul(0xFFFFFFFF, alpha);
    g.method_52707(class_10799.field_56883, sprite(active ? "widget/slider_highlighted" : "widget/slider"), x, y, w, h, color);
    int handle = 8;
    // The handle's left edge runs from x to x + w - 8; for example, w = 100 at t = 0.5 places it
    // at x + 46.
    int hx = x + Math.round(class_3532.method_15363(t, 0f, 1f) * (w - handle));
    g.method_52707(class_10799.field_56883, sprite(active ? "widget/slider_handle_highlighted" : "widget/slider_handle"), hx, y, handle, h, color);
  }

  public static void vanillaCheckbox(class_332 g, int x, int y, int size, boolean checked, boolean hovered, float alpha) {
    // The suffix order is fixed, so checked and hovered give
    // "widget/checkbox_selected_highlighted".
    String path = "widget/checkbox" + (checked ? "_selected" : "") + (hovered ? "_highlighted" : "");
    g.method_52707(class_10799.field_56883, sprite(path), x, y, size, size, mul(0xFFFFFFFF, alpha));
  }

  /**
   * A fully rounded rectangle: a filled disc quarter in every corner, flat fills between them, so
   * a high radius is a true stadium and a zero radius is a square.
   */
  public static void round(class_332 g, float x, float y, float w, float h, float r, int color) {
    // Nothing is drawn for an empty size or a fully transparent colour.
    if (w <= 0 || h <= 0 || (color >>> 24 & 0xFF) == 0) {
      return;
    }
    if (classic()) {
      classicBox(g, x, y, w, h, color);
      return;
    }
    float s = scale();
    int px = Math.round(x * s);
    int py = Math.round(y * s);
    // Both edges are snapped and the width is taken from their difference, so touching shapes
    // share an edge; at s = 2, x = 1.25 and w = 2.5 give px = 3 and pw = 8 - 3 = 5.
    int pw = Math.round((x + w) * s) - px;
    int ph = Math.round((y + h) * s) - py;
    // The radius is capped at half the shorter side, which turns an oversized radius into a
    // stadium.
    float pr = Math.min(r * s, Math.min(pw, ph) / 2.0f);
    // This is checked after snapping because rounding can collapse a tiny shape to zero pixels.
    if (pw <= 0 || ph <= 0) {
      return;
    }

    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    // After this scale, the integer pixel coordinates below are in physical pixels.
    pose.scale(1f / s, 1f / s);
    roundPixels(g, px, py, pw, ph, pr, color);
    pose.popMatrix();
  }

  /**
   * A rectangle rounded on the top only.
   */
  public static void roundTop(class_332 g, float x, float y, float w, float h, float r, int color) {
    if (classic()) {
      classicBox(g, x, y, w, h, color);
      return;
    }
    // The top band is at most 2r tall so that both top corners get rounded. The rectangle from y +
    // r downward then covers the band's lower corners and the rest of the height; for example, h =
    // 20 and r = 4 give an 8-tall band plus a 16-tall rectangle.
    round(g, x, y, w, Math.min(h, r * 2), r, color);
    if (h > r) {
      rect(g, x, y + r, w, h - r, color);
    }
  }

  public static void roundLeft(class_332 g, float x, float y, float w, float h, float r, int color) {
    if (classic()) {
      classicBox(g, x, y, w, h, color);
      return;
    }
    // This is the horizontal counterpart of roundTop: the rectangle from x + r covers the band's
    // right-hand corners.
    round(g, x, y, Math.min(w, r * 2), h, r, color);
    if (w > r) {
      rect(g, x + r, y, w - r, h, color);
    }
  }

  /**
   * A hard-edged rectangle for layout lines and bars, snapped to whole physical pixels for crisp 1px
   * strokes.
   */
  public static void rect(class_332 g, float x, float y, float w, float h, int color) {
    if (w <= 0 || h <= 0 || (color >>> 24 & 0xFF) == 0) {
      return;
    }
    float s = scale();
    int x0 = Math.round(x * s);
    int y0 = Math.round(y * s);
    int x1 = Math.round((x + w) * s);
    int y1 = Math.round((y + h) * s);
    // A rectangle that snaps to zero width or height is skipped.
    if (x1 <= x0 || y1 <= y0) {
      return;
    }
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.scale(1f / s, 1f / s);
    g.method_25294(x0, y0, x1, y1, color);
    pose.popMatrix();
  }

  /**
   * A 1-physical-pixel horizontal hairline.
   */
  public static void hairlineH(class_332 g, float x, float y, float w, int color) {
    // The line is always one physical pixel tall at the snapped y, whatever the scale; only the
    // length is checked.
    float s = scale();
    int x0 = Math.round(x * s);
    int x1 = Math.round((x + w) * s);
    int py = Math.round(y * s);
    if (x1 <= x0) {
      return;
    }
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.scale(1f / s, 1f / s);
    g.method_25294(x0, py, x1, py + 1, color);
    pose.popMatrix();
  }

  // The vertical twin: always one physical pixel wide at the snapped x.
  public static void hairlineV(class_332 g, float x, float y, float h, int color) {
    float s = scale();
    int px = Math.round(x * s);
    int y0 = Math.round(y * s);
    int y1 = Math.round((y + h) * s);
    if (y1 <= y0) {
      return;
    }
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.scale(1f / s, 1f / s);
    g.method_25294(px, y0, px + 1, y1, color);
    pose.popMatrix();
  }

  /**
   * A rounded outline drawn inside the bounds; {@code thickness} is in physical pixels. Shapes too
   * small for the stroke are filled instead.
   */
  public static void outline(class_332 g, float x, float y, float w, float h, float r, int color, float thickness) {
    if (w <= 0 || h <= 0 || (color >>> 24 & 0xFF) == 0) {
      return;
    }
    if (classic()) {
      // The classic border is always 1 GUI unit and ignores radius and thickness. The side bars
      // skip the top and bottom rows so the corners are drawn once.
      float t = 1f;
      rect(g, x, y, w, t, color);
      rect(g, x, y + h - t, w, t, color);
      rect(g, x, y + t, t, h - t * 2f, color);
      rect(g, x + w - t, y + t, t, h - t * 2f, color);
      return;
    }
    float s = scale();
    int px = Math.round(x * s);
    int py = Math.round(y * s);
    int pw = Math.round((x + w) * s) - px;
    int ph = Math.round((y + h) * s) - py;
    // The stroke is rounded to whole pixels with a minimum of 1, so 0.4 becomes 1 and 2.6 becomes
    // 3.
    int t = Math.max(1, Math.round(thickness));
    // With no room left for a hollow inside, the shape is filled instead; for example, pw = 4 with
    // t = 2 is filled.
    if (pw <= t * 2 || ph <= t * 2) {
      round(g, x, y, w, h, r, color);
      return;
    }
    float pr = Math.min(r * s, Math.min(pw, ph) / 2.0f);

    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.scale(1f / s, 1f / s);
    ringPixels(g, px, py, pw, ph, pr, t, color);
    pose.popMatrix();
  }

  public static void ring(class_332 g, float x, float y, float w, float h, float r, int color, float guiThickness) {
    // Converts a GUI-unit thickness to physical pixels, so 1 unit at scale 3 gives a 3-pixel
    // stroke.
    outline(g, x, y, w, h, r, color, guiThickness * scale());
  }

  public static void shadow(class_332 g, float x, float y, float w, float h, float r, float blur, int color) {
    if (classic()) {
      return;
    }
    final int layers = 6;
    int a0 = color >>> 24 & 0xFF;
    // Layers are drawn from the widest (i = 6) to the tightest. Each grows by blur·i/6, and its
    // alpha is a0·fade²/6·1.6. With a0 = 255, the outer layer gets round(1.89) = 2 and the inner
    // one gets 68, so the overlapping layers darken toward the shape.
    for (int i = layers; i >= 1; i--) {
      float grow = blur * i / layers;
      float fade = 1f - (i - 1f) / layers;
      int a = Math.round(a0 * fade * fade / layers * 1.6f);
      if (a > 0) {
        // The top edge moves up by only 0.6·grow and then down by 0.35·blur, while the height
        // grows by 2·grow, so the shadow falls mostly below the shape. The radius grows along with
        // it.
        round(g, x - grow, y - grow * 0.6f + blur * 0.35f, w + grow * 2, h + grow * 2, r + grow, alpha(color, a));
      }
    }
  }

  public static void circle(class_332 g, float cx, float cy, float r, int color) {
    // A square of side 2r with radius r is capped by round into a full disc.
    round(g, cx - r, cy - r, r * 2, r * 2, r, color);
  }

  /**
   * Smooth vertical and horizontal gradients, drawn at native resolution on whole pixels.
   */
  public static void gradientV(class_332 g, float x, float y, float w, float h, int top, int bottom) {
    float s = scale();
    int x0 = Math.round(x * s);
    int y0 = Math.round(y * s);
    int x1 = Math.round((x + w) * s);
    int y1 = Math.round((y + h) * s);
    if (x1 <= x0 || y1 <= y0) {
      return;
    }
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.scale(1f / s, 1f / s);
    g.method_25296(x0, y0, x1, y1, top, bottom);
    pose.popMatrix();
  }

  public static void gradientH(class_332 g, float x, float y, float w, float h, int left, int right) {
    float s = scale();
    int x0 = Math.round(x * s);
    int y0 = Math.round(y * s);
    int x1 = Math.round((x + w) * s);
    int y1 = Math.round((y + h) * s);
    int pw = x1 - x0;
    if (pw <= 0 || y1 <= y0) {
      return;
    }
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.scale(1f / s, 1f / s);
    // The horizontal gradient is built from vertical bands pw/64 pixels wide (at least 1). Each
    // band takes the colour at its centre, so pw = 200 gives bands 3 wide with a 2-wide last band;
    // at that width, the first band samples t = 1.5/200.
    int step = Math.max(1, pw / 64);
    for (int i = 0; i < pw; i += step) {
      int end = Math.min(pw, i + step);
      float t = ((i + end) * 0.5f) / pw;
      g.method_25294(x0 + i, y0, x0 + end, y1, mix(left, right, t));
    }
    pose.popMatrix();
  }

  /**
   * A checkerboard for marking transparency.
   */
  public static void checker(class_332 g, int x, int y, int w, int h, int cell) {
    // Works directly in unscaled integer units: a light base, then dark cells. Each row shifts its
    // start by one cell, and edge cells are clipped to w and h. cell must be positive, since the
    // row parity divides by it.
    g.method_25294(x, y, x + w, y + h, 0xFFE8E8E8);
    for (int cy = 0; cy < h; cy += cell) {
      for (int cx = ((cy / cell) % 2) * cell; cx < w; cx += cell * 2) {
        g.method_25294(x + cx, y + cy, x + Math.min(w, cx + cell), y + Math.min(h, cy + cell), 0xFFB8B8B8);
      }
    }
  }

  // ------------------------------------------------------------------
  // Internals: anti-aliased disc and ring textures, cached per (radius, stroke).
  // ------------------------------------------------------------------

  /**
   * Physical pixels per GUI unit, taken from the window's GUI scale (never below 1).
   */
  public static float scale() {
    class_310 mc = class_310.method_1551();
    // Falls back to 1 when either lookup returns null.
    if (mc == null || mc.method_22683() == null) {
      return 1f;
    }
    double s = mc.method_22683().method_4495();
    // A scale below 1 is raised to 1.
    return (float) Math.max(1.0, s);
  }

  // Disc textures keyed by pixel radius, filled on demand by disc(). Nothing removes entries, so
  // each texture stays for the rest of the process.
  private static final Map<Integer, class_2960> DISCS = new HashMap<>();

  // Ring textures keyed by r·1000 + t, from ring().
  private static final Map<Integer, class_2960> RINGS = new HashMap<>();

  /**
   * Largest corner radius rasterised into a texture (larger requests are clamped to this).
   */
  private static final int MAX_RADIUS = 200;

  private static class_2960 disc(int r) {
    return DISCS.computeIfAbsent(r, radius -> make("disc_" + radius, radius, 0));
  }

  private static class_2960 ring(int r, int t) {
    // The key is unique while t stays below 1000; r = 6 with t = 2 gives 6002.
    return RINGS.computeIfAbsent(r * 1000 + t, k -> make("ring_" + r + "_" + t, r, t));
  }

  private static class_2960 make(String name, int r, int t) {
    // The texture holds the whole circle in a 2r square, and quarter later selects one quadrant.
    int size = r * 2;
    class_1011 img = new class_1011(size, size, true);
    for (int py = 0; py < size; py++) {
      for (int px = 0; px < size; px++) {
        float dx = px + 0.5f - r;
        float dy = py + 0.5f - r;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        // Edge coverage is measured from each pixel centre: 1 inside, 0 outside, and linear across
        // one pixel, so a centre exactly at d = r gets 0.5.
        float a = class_3532.method_15363(r - d + 0.5f, 0f, 1f);
        if (t > 0) {
          // Rings also fade out pixels inside radius r - t; for r = 6 and t = 2, a pixel at d = 4
          // keeps half its coverage.
          a *= class_3532.method_15363(d - (r - t) + 0.5f, 0f, 1f);
        }
        int alpha = Math.round(a * 255f);
        // Pixels are white with coverage stored in alpha, so the colour passed at draw time
        // decides the final tint.
        img.method_4305(px, py, (alpha << 24) | 0x00FFFFFF);
      }
    }
    class_1043 tex = new class_1043(() -> "g0blinlib-" + name, img);
    tex.method_4524();
    // The id includes radius and stroke, so each cached texture registers under its own name.
    class_2960 id = class_2960.method_60655("g0blinlib", "dynamic/" + name);
    class_310.method_1551().method_1531().method_4616(id, tex);
    return id;
  }

  private static void quarter(class_332 g, class_2960 tex, int x, int y, int r, boolean right, boolean bottom, int color) {
    // Draws the r-by-r quadrant of the 2r-square texture: right selects a u offset of r and bottom
    // a v offset of r.
    g.method_25293(class_10799.field_56883, tex, x, y, right ? r : 0, bottom ? r : 0, r, r, r, r, r * 2, r * 2, color);
  }

  private static void roundPixels(class_332 g, int x, int y, int w, int h, float pr, int color) {
    // The radius is redone in whole pixels against integer half-sizes, then clamped to MAX_RADIUS,
    // so larger shapes get 200-pixel corners.
    int r = Math.min(Math.round(pr), Math.min(w / 2, h / 2));
    r = Math.min(r, MAX_RADIUS);
    // Below one pixel of radius there is nothing to round, so a plain rectangle is drawn.
    if (r < 1) {
      g.method_25294(x, y, x + w, y + h, color);
      return;
    }
    class_2960 tex = disc(r);
    quarter(g, tex, x, y, r, false, false, color);
    quarter(g, tex, x + w - r, y, r, true, false, color);
    quarter(g, tex, x, y + h - r, r, false, true, color);
    quarter(g, tex, x + w - r, y + h - r, r, true, true, color);
    // The centre column spans the full height between the corner columns, and the side strips fill
    // only between the corners. No pixel is drawn twice, so translucent colours stay even.
    if (w - r * 2 > 0) {
      g.method_25294(x + r, y, x + w - r, y + h, color);
    }
    if (h - r * 2 > 0) {
      g.method_25294(x, y + r, x + r, y + h - r, color);
      g.method_25294(x + w - r, y + r, x + w, y + h - r, color);
    }
  }

  private static void ringPixels(class_332 g, int x, int y, int w, int h, float pr, int t, int color) {
    int r = Math.min(Math.round(pr), Math.min(w / 2, h / 2));
    r = Math.min(r, MAX_RADIUS);
    // When the corner is smaller than the stroke, a square frame is drawn: full-width top and
    // bottom bars with side bars between them, so nothing overlaps.
    if (r < t || r < 1) {
      g.method_25294(x, y, x + w, y + t, color);
      g.method_25294(x, y + h - t, x + w, y + h, color);
      g.method_25294(x, y + t, x + t, y + h - t, color);
      g.method_25294(x + w - t, y + t, x + w, y + h - t, color);
      return;
    }
    class_2960 tex = ring(r, t);
    quarter(g, tex, x, y, r, false, false, color);
    quarter(g, tex, x + w - r, y, r, true, false, color);
    quarter(g, tex, x, y + h - r, r, false, true, color);
    quarter(g, tex, x + w - r, y + h - r, r, true, true, color);
    // The straight edges are t-thick strips between the corner quadrants; a side exactly 2r long
    // has none.
    if (w - r * 2 > 0) {
      g.method_25294(x + r, y, x + w - r, y + t, color);
      g.method_25294(x + r, y + h - t, x + w - r, y + h, color);
    }
    if (h - r * 2 > 0) {
      g.method_25294(x, y + r, x + t, y + h - r, color);
      g.method_25294(x + w - t, y + r, x + w, y + h - r, color);
    }
  }
}
