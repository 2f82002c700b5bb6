// Stand-in for Fabric API's HudElementRegistry, written for this project's callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** The HUD layers in drawing order; vanilla chat is a layer that draws nothing. */
public final class HudElementRegistry {
    private record Layer(class_2960 id, HudElement element) {
    }

    private static final List<Layer> LAYERS = new ArrayList<>(List.of(new Layer(VanillaHudElements.CHAT, (g, t) -> { })));

    private HudElementRegistry() {
    }

    /** Inserts {@code element} right before the layer {@code before}. */
    public static void attachElementBefore(class_2960 before, class_2960 id, HudElement element) {
        for (Layer layer : LAYERS) {
            if (layer.id().equals(id)) throw new IllegalArgumentException("HUD element " + id + " already registered");
        }
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(before)) {
                LAYERS.add(i, new Layer(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("no HUD element " + before);
    }

    /** The layers in drawing order (host-facing). */
    public static List<BiConsumer<class_332, class_9779>> layers() {
        List<BiConsumer<class_332, class_9779>> out = new ArrayList<>();
        for (Layer layer : LAYERS) out.add(layer.element()::render);
        return out;
    }
}
