// Stand-in for Fabric API's HUD element interface, written for this project's callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/** One HUD layer, drawn each frame while in a level. */
@FunctionalInterface
public interface HudElement {
    void render(class_332 context, class_9779 tickCounter);
}
