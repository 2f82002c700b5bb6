// Stand-in for Fabric API's VanillaHudElements, written for this project's callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;

/** Ids of the vanilla HUD layers (only chat: the layer the library attaches to). */
public final class VanillaHudElements {
    public static final class_2960 CHAT = class_2960.method_60655("minecraft", "chat");

    private VanillaHudElements() {
    }
}
