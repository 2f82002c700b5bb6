/*
 * Public shortcuts for opening the library's screens: the hub of all mods, one mod's page by id,
 * and the HUD editor for every element or just one mod's. isOpen reports whether a screen is one
 * of these screen types, subclasses included.
 */
package dev.drarilix.lib.api;

import dev.drarilix.lib.api.hud.GoblinHud;
import dev.drarilix.lib.ui.GlassScreen;
import dev.drarilix.lib.ui.HudEditorScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class GoblinUi {

    private GoblinUi() {}

    public static class_437 hub(class_437 parent) {
        return new GlassScreen(parent, null);
    }

    public static class_437 mod(class_437 parent, String modId) {
        return new GlassScreen(parent, modId);
    }

    public static class_437 hudEditor(class_437 parent) {
        return GoblinHud.editor(parent, null, null);
    }

    public static class_437 hudEditor(class_437 parent, String modId) {
        return GoblinHud.editor(parent, modId, null);
    }

    public static boolean isOpen(class_437 screen) {
        return screen instanceof GlassScreen
                || screen instanceof HudEditorScreen;
    }
}
