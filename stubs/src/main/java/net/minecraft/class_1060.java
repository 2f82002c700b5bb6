// Stand-in for Minecraft's texture manager (class_1060): registered textures, else PNGs from the class path.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1043> registered = new ConcurrentHashMap<>();
    private final Map<String, Optional<BufferedImage>> loaded = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        registered.put(id, texture);
    }

    /** A texture id such as g0blinlib:textures/avatar.png, or null when there is none. */
    BufferedImage texture(class_2960 id) {
        class_1043 texture = registered.get(id);
        return texture != null ? texture.uploaded : load("assets/" + id.namespace + "/" + id.path);
    }

    /** A GUI sprite id such as minecraft:widget/button, or null when there is none. */
    BufferedImage sprite(class_2960 id) {
        return load("assets/" + id.namespace + "/textures/gui/sprites/" + id.path + ".png");
    }

    private BufferedImage load(String resource) {
        return loaded.computeIfAbsent(resource, r -> {
            URL url = class_1060.class.getClassLoader().getResource(r);
            if (url == null) {
                return Optional.empty();
            }
            try (InputStream in = url.openStream()) {
                return Optional.of(class_1011.method_4309(in).image);
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
