// Stand-in for Minecraft's GUI draw context (class_332): rasterises every call at once into an ARGB image, written for this project's callers.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.imageio.ImageIO;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private static final class_1060 LOOSE_TEXTURES = new class_1060();
    private static Font font;
    private static boolean awtFailed;

    private final BufferedImage image;
    private final int[] pixels;
    private final int width;
    private final int height;
    private final int scale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
    /** Pixel rectangles {x0, y0, x1, y1}, each already intersected with the one below. */
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();

    public class_332(int pixelWidth, int pixelHeight, int guiScale) {
        width = Math.max(1, pixelWidth);
        height = Math.max(1, pixelHeight);
        scale = Math.max(1, guiScale);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    public BufferedImage image() {
        return image;
    }

    /** Every string drawn so far, as {@code x,y text} in GUI coordinates after the pose. */
    public List<String> texts() {
        return List.copyOf(texts);
    }

    public void save(Path png) {
        try {
            if (png.toAbsolutePath().getParent() != null) {
                Files.createDirectories(png.toAbsolutePath().getParent());
            }
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    public int method_51421() {
        return (width + scale - 1) / scale;
    }

    public int method_51443() {
        return (height + scale - 1) / scale;
    }

    /** Starts a new layer; drawing is immediate, so there is nothing to order. */
    public void method_71048() {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = box(device(x1, y1), device(x2, y2));
        int[] c = clip();
        scissors.push(new int[] {Math.max(r[0], c[0]), Math.max(r[1], c[1]), Math.min(r[2], c[2]), Math.min(r[3], c[3])});
    }

    public void method_44380() {
        scissors.pop();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        gradient(x1, y1, x2, y2, color, color);
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        gradient(x1, y1, x2, y2, top, bottom);
    }

    /**
     * The pipeline argument is ignored, and every texel is blended source-over with straight
     * alpha. The game draws with the given pipeline and takes its blending from it.
     */
    public void method_25293(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
                             int regionW, int regionH, int texW, int texH, int color) {
        blit(textures().texture(texture), x, y, w, h, u / texW, v / texH, (u + regionW) / texW, (v + regionH) / texH, color);
    }

    public void method_25291(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
                             int texW, int texH, int color) {
        method_25293(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH, color);
    }

    public void method_52707(class_10799 pipeline, class_2960 sprite, int x, int y, int w, int h, int color) {
        blit(textures().sprite(sprite), x, y, w, h, 0, 0, 1, 1, color);
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        text(font, text, class_2583.EMPTY, x, y, color, shadow);
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), text.method_10866(), x, y, color, shadow);
    }

    public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        text(font, text.text, text.style, x, y, color, shadow);
    }

    // ---- rasterising ----

    private static class_1060 textures() {
        class_310 client = class_310.method_1551();
        return client != null ? client.method_1531() : LOOSE_TEXTURES;
    }

    private Vector2f device(float x, float y) {
        return pose.transformPosition(x, y, new Vector2f()).mul(scale);
    }

    private static int snap(float v) {
        return (int) Math.floor(v + 0.5f);
    }

    /** Pixel rectangle covered by the device-space box spanned by a and b. */
    private static int[] box(Vector2f a, Vector2f b) {
        return new int[] {snap(Math.min(a.x, b.x)), snap(Math.min(a.y, b.y)), snap(Math.max(a.x, b.x)), snap(Math.max(a.y, b.y))};
    }

    private int[] clip() {
        return scissors.isEmpty() ? new int[] {0, 0, width, height} : scissors.peek();
    }

    private void gradient(float x1, float y1, float x2, float y2, int top, int bottom) {
        Vector2f a = device(x1, y1);
        Vector2f b = device(x2, y2);
        int[] r = box(a, b);
        int[] c = clip();
        for (int py = Math.max(r[1], c[1]); py < Math.min(r[3], c[3]); py++) {
            int color = top == bottom ? top : lerp(top, bottom, Math.min(1f, Math.max(0f, (py + 0.5f - a.y) / (b.y - a.y))));
            for (int px = Math.max(r[0], c[0]); px < Math.min(r[2], c[2]); px++) {
                plot(px, py, color);
            }
        }
    }

    private void blit(BufferedImage tex, int x, int y, int w, int h, float u0, float v0, float u1, float v1, int color) {
        // A missing texture or sprite is drawn as a tinted grey box with a darker border. The game
        // samples its magenta-and-black checkered missing texture instead.
        if (tex == null) {
            // Missing texture or sprite: a grey box with a darker 1-px border, tinted like the texture would be.
            gradient(x, y, x + w, y + h, tint(0xFF373737, color), tint(0xFF373737, color));
            if (w > 2 && h > 2) {
                gradient(x + 1, y + 1, x + w - 1, y + h - 1, tint(0xFF8B8B8B, color), tint(0xFF8B8B8B, color));
            }
            return;
        }
        Vector2f a = device(x, y);
        Vector2f b = device(x + w, y + h);
        int[] r = box(a, b);
        int[] c = clip();
        int tw = tex.getWidth();
        int th = tex.getHeight();
        for (int py = Math.max(r[1], c[1]); py < Math.min(r[3], c[3]); py++) {
            float fy = (py + 0.5f - a.y) / (b.y - a.y);
            int ty = Math.min(th - 1, Math.max(0, (int) Math.floor((v0 + (v1 - v0) * fy) * th)));
            for (int px = Math.max(r[0], c[0]); px < Math.min(r[2], c[2]); px++) {
                float fx = (px + 0.5f - a.x) / (b.x - a.x);
                int tx = Math.min(tw - 1, Math.max(0, (int) Math.floor((u0 + (u1 - u0) * fx) * tw)));
                plot(px, py, tint(tex.getRGB(tx, ty), color));
            }
        }
    }

    private void text(class_327 font, String text, class_2583 style, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty() || color >>> 24 == 0) {
            return;
        }
        if (style.color != null) {
            color = color & 0xFF000000 | style.color;
        }
        int[] r = box(device(x, y), device(x + font.method_1727(text) + 1, y + class_327.LINE));
        int[] c = clip();
        if (r[0] >= c[2] || r[2] <= c[0] || r[1] >= c[3] || r[3] <= c[1]) {
            return; // wholly clipped: nothing is drawn, so nothing is recorded
        }
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(Math.round(at.x) + "," + Math.round(at.y) + " " + text);
        if (shadow) {
            glyphs(text, x + 1, y + 1, color & 0xFF000000 | (color & 0xFCFCFC) >> 2, style.bold);
        }
        glyphs(text, x, y, color, style.bold);
    }

    /**
     * Glyphs come from a 9-point AWT monospaced font placed in fixed 6-unit cells. If AWT fails
     * once, every later call draws filled boxes instead. Either way the glyph shapes differ from
     * the game's own bitmap font.
     */
    private void glyphs(String text, int x, int y, int color, boolean bold) {
        int[] cps = text.codePoints().toArray();
        if (!awtFailed) {
            try {
                Graphics2D g = image.createGraphics();
                try {
                    int[] c = clip();
                    g.setClip(c[0], c[1], c[2] - c[0], c[3] - c[1]);
                    g.setTransform(new AffineTransform(scale * pose.m00, scale * pose.m01, scale * pose.m10,
                            scale * pose.m11, scale * pose.m20, scale * pose.m21));
                    if (font == null) {
                        font = new Font(Font.MONOSPACED, Font.PLAIN, 9);
                    }
                    g.setFont(font);
                    g.setColor(new Color(color, true));
                    for (int i = 0; i < cps.length; i++) {
                        String glyph = new String(cps, i, 1);
                        g.drawString(glyph, x + i * class_327.CELL, y + 7);
                        if (bold) {
                            g.drawString(glyph, x + i * class_327.CELL + 1, y + 7);
                        }
                    }
                } finally {
                    g.dispose();
                }
                return;
            } catch (Exception | Error e) {
                awtFailed = true; // no usable fonts: fall back to boxes from now on
            }
        }
        for (int i = 0; i < cps.length; i++) {
            if (!Character.isWhitespace(cps[i])) {
                int gx = x + i * class_327.CELL;
                gradient(gx, y + 1, gx + (bold ? 6 : 5), y + 8, color, color);
            }
        }
    }

    private void plot(int px, int py, int src) {
        int sa = src >>> 24;
        if (sa == 0) {
            return;
        }
        int i = py * width + px;
        int dst = pixels[i];
        int da = dst >>> 24;
        if (sa == 255 || da == 0) {
            pixels[i] = src;
            return;
        }
        // Source-over on straight (non-premultiplied) alpha.
        float a = sa / 255f;
        float b = da / 255f * (1 - a);
        float out = a + b;
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            float ch = ((src >> shift & 0xFF) * a + (dst >> shift & 0xFF) * b) / out;
            rgb |= Math.round(ch) << shift;
        }
        pixels[i] = Math.round(out * 255) << 24 | rgb;
    }

    private static int tint(int texel, int color) {
        int out = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            out |= ((texel >>> shift & 0xFF) * (color >>> shift & 0xFF) + 127) / 255 << shift;
        }
        return out;
    }

    private static int lerp(int from, int to, float t) {
        int out = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            int a = from >>> shift & 0xFF;
            int b = to >>> shift & 0xFF;
            out |= Math.round(a + (b - a) * t) << shift;
        }
        return out;
    }
}
