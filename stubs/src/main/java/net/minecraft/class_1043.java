// Stand-in for Minecraft's image-backed texture (class_1043): what is sampled is the image as of the last upload.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

public class class_1043 {
    private final class_1011 image;
    volatile BufferedImage uploaded;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
        method_4524();
    }

    public void method_4524() {
        uploaded = class_1011.copy(image.image);
    }
}
