/*
 * Draws small icons, most about ten GUI units across (cross takes its size s), by combining Glass
 * rectangles, rounded shapes, circles and outlines at fixed offsets from (x, y). Outline thickness
 * is in physical pixels, so each caller derives it from Glass.scale() to keep strokes in
 * proportion. Slanted strokes come from diagonal, which stamps small squares along a 45-degree
 * line.
 */
package dev.drarilix.lib.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Tiny procedural icons, drawn from the same primitives as the rest of the glass so they stay crisp
 * at any GUI scale. Every icon is expressed in GUI units.
 */
@Environment(EnvType.CLIENT)
public final class Icons {
  private Icons() {
  }

  public static void search(class_332 g, float x, float y, int color) {
    // At scale 2 the thickness is 2.2 and rounds to 2 pixels; at scale 4 it is 3.8 and rounds to
    // 4.
    Glass.outline(g, x, y, 7f, 7f, 3.5f, color, 1.6f * Glass.scale() / 2 + 0.6f);
    // The handle starts inside the lens's lower right and runs down-right for 3.2 units.
    diagonal(g, x + 5.5f, y + 5.5f, 3.2f, 1.4f, color, true);
  }

  public static void cross(class_332 g, float x, float y, float s, int color) {
    // One stroke runs down from the top-left corner and the other up from the bottom-left, so they
    // cross at the centre.
    diagonal(g, x, y, s, 1.3f, color, true);
    diagonal(g, x, y + s, s, 1.3f, color, false);
  }

  public static void home(class_332 g, float x, float y, int color) {
    for (int i = 0; i < 5; i++) {
      // Five roof rows each widen by 2: row 0 is 2 units wide at x + 4, and row 4 is 10 wide at x.
      Glass.rect(g, x + 4 - i, y + i, 2 + i * 2, 1f, color);
    }
    Glass.round(g, x + 1, y + 4.5f, 8f, 5.5f, 1f, color);
  }

  public static void hud(class_332 g, float x, float y, int color) {
    Glass.round(g, x, y, 4f, 4f, 1f, color);
    Glass.round(g, x + 5.5f, y, 4.5f, 4f, 1f, color);
    Glass.round(g, x, y + 5.5f, 10f, 4f, 1f, color);
  }

  public static void gear(class_332 g, float x, float y, int color) {
    float cx = x + 5f;
    float cy = y + 5f;
    // Crossing bars and diagonals form eight spokes. The centre disc of radius 3.6 covers their
    // middles and leaves the spoke ends showing as teeth.
    Glass.rect(g, cx - 1f, y - 0.5f, 2f, 11f, color);
    Glass.rect(g, x - 0.5f, cy - 1f, 11f, 2f, color);
    diagonal(g, x + 1f, y + 1f, 8f, 2f, color, true);
    diagonal(g, x + 1f, y + 9f, 8f, 2f, color, false);
    Glass.circle(g, cx, cy, 3.6f, color);
  }

  public static void link(class_332 g, float x, float y, int color) {
    // The frame sits 2 units down so the arrow, a rising diagonal plus two bars forming a corner,
    // fits above its top-right edge.
    Glass.outline(g, x, y + 2f, 7f, 7f, 1.5f, color, 1.4f * Glass.scale() / 2 + 0.5f);
    diagonal(g, x + 3.5f, y + 5.5f, 5f, 1.3f, color, false);
    Glass.rect(g, x + 5.5f, y, 3.5f, 1.2f, color);
    Glass.rect(g, x + 7.8f, y, 1.2f, 3.5f, color);
  }

  public static void reset(class_332 g, float x, float y, int color) {
    Glass.outline(g, x, y, 7f, 7f, 3.5f, color, 1.4f * Glass.scale() / 2 + 0.5f);
    // A small block over the ring's upper right marks the arrow head.
    Glass.rect(g, x + 4.5f, y - 0.6f, 3f, 2.2f, color);
  }

  public static void eye(class_332 g, float x, float y, int color, boolean open) {
    // With a height of 6 and radius 3, the outline is a stadium; the open eye adds a pupil and the
    // closed eye a slash.
    Glass.outline(g, x, y + 1.5f, 10f, 6f, 3f, color, 1.3f * Glass.scale() / 2 + 0.5f);
    if (open) {
      Glass.circle(g, x + 5f, y + 4.5f, 1.8f, color);
    } else {
      diagonal(g, x + 0.5f, y + 0.5f, 9f, 1.3f, color, true);
    }
  }

  public static void magnet(class_332 g, float x, float y, int color) {
    Glass.rect(g, x, y, 2.4f, 7f, color);
    Glass.rect(g, x + 7.6f, y, 2.4f, 7f, color);
    // Two legs on top of a rounded base whose radius is half its 5-unit height, making a U.
    Glass.round(g, x, y + 5f, 10f, 5f, 2.5f, color);
  }

  public static void grid(class_332 g, float x, float y, int color) {
    for (int i = 0; i < 3; i++) {
      // Bars sit at offsets 0, 4 and 8 in both directions, making a 3-by-3 lattice.
      Glass.rect(g, x + i * 4f, y, 1.2f, 10f, color);
      Glass.rect(g, x, y + i * 4f, 10f, 1.2f, color);
    }
  }

  public static void undo(class_332 g, float x, float y, int color) {
    // The ring sits 2 units right, leaving room for the bars on the left that form the arrow's
    // corner.
    Glass.outline(g, x + 2f, y + 1f, 8f, 8f, 4f, color, 1.4f * Glass.scale() / 2 + 0.5f);
    Glass.rect(g, x, y + 3f, 4f, 1.4f, color);
    Glass.rect(g, x, y, 1.4f, 4.4f, color);
  }

  private static void diagonal(class_332 g, float x, float y, float length, float thickness, int color, boolean down) {
    float s = Glass.scale();
    // About one step per physical pixel, with a minimum of 2: length 8 at scale 2 gives 16 steps
    // and 17 squares. Each step moves both axes by the same amount, so the line is at 45 degrees,
    // and down = false climbs instead.
    int steps = Math.max(2, Math.round(length * s));
    float step = length / steps;
    for (int i = 0; i <= steps; i++) {
      float px = x + i * step;
      float py = down ? y + i * step : y - i * step;
      Glass.rect(g, px - thickness / 2f, py - thickness / 2f, thickness, thickness, color);
    }
  }
}
