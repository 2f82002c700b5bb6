/*
 * Gives Mod Menu this mod's config screen: the factory is a method reference to GoblinUi::hub,
 * called with the parent screen.
 */
package dev.drarilix.lib.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.drarilix.lib.api.GoblinUi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return GoblinUi::hub;
    }
}
