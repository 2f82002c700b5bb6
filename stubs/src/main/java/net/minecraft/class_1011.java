// Stand-in for Minecraft's native image (class_1011): an ARGB picture held in a BufferedImage.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 {
    final BufferedImage image;

    /**
     * The clear flag is ignored here: the image always starts zeroed, whereas Minecraft leaves the
     * memory uninitialised when clear is false.
     */
    public class_1011(int width, int height, boolean clear) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    /** Reads a PNG (or any image ImageIO knows). */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) {
            throw new IOException("Not an image");
        }
        return new class_1011(copy(read));
    }

    public int method_4307() {
        return image.getWidth();
    }

    public int method_4323() {
        return image.getHeight();
    }

    public void method_4305(int x, int y, int argb) {
        image.setRGB(x, y, argb);
    }

    static BufferedImage copy(BufferedImage source) {
        int w = source.getWidth();
        int h = source.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, source.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return out;
    }
}
