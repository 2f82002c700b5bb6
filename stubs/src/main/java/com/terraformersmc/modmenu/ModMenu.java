// Stand-in for Mod Menu itself: the modmenu entrypoints per mod id, as the host offers them.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_437;

public final class ModMenu {
    private static final Map<String, ModMenuApi> APIS = new LinkedHashMap<>();

    private ModMenu() {
    }

    /** Called by the host for each modmenu entrypoint (the first one of a mod wins). */
    public static void offer(String modId, ModMenuApi api) {
        APIS.putIfAbsent(modId, api);
    }

    /** The mod's config screen over {@code parent}, or null when it has none. */
    public static class_437 configScreen(String modId, class_437 parent) {
        ModMenuApi api = APIS.get(modId);
        return api == null ? null : api.getModConfigScreenFactory().create(parent);
    }
}
