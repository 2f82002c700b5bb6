// Stand-in for Mod Menu's ModMenuApi, written for this project's callers.
package com.terraformersmc.modmenu.api;

/** A mod's "modmenu" entrypoint. */
public interface ModMenuApi {
    /** The factory for the mod's config screen; the default gives no screen. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
