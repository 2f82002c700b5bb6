/*
 * Library entry point that logs its version on startup and keeps a per-mod on/off switch. Switches
 * live in the "g0blinlib_mods" store under "on.<id>" keys, with a concurrent map caching each
 * value after its first read or write; require fails fast when the library's own container is not
 * loaded.
 */
package dev.drarilix.lib;

import dev.drarilix.lib.api.StoredConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DrarilixLib implements ModInitializer {

    public static final String MOD_ID = "g0blinlib";

    public static final Logger LOGGER = LoggerFactory.getLogger("Drarilix's Lib");

    @Override
    public void onInitialize() {
        LOGGER.info("Drarilix's Lib {} ready", version());
    }

    /**
     * Reads the loaded container's friendly version string, or "dev" when no container for MOD_ID
     * is found.
     */
    public static String version() {
        return FabricLoader.getInstance()
                .getModContainer(MOD_ID)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("dev");
    }

    private static final Map<String, Boolean> ENABLED = new ConcurrentHashMap<>();

    private static StoredConfig modSwitches() {
        return StoredConfig.get("g0blinlib_mods");
    }

    /**
     * A mod with no stored switch counts as on.
     */
    public static boolean enabled(String modId) {
        Boolean on = ENABLED.get(modId);
        if (on == null) {
            on = modSwitches().getBool("on." + modId, true);
            ENABLED.put(modId, on);
        }
        return on;
    }

    public static void setEnabled(String modId, boolean on) {
        ENABLED.put(modId, on);
        StoredConfig store = modSwitches();
        store.setBool("on." + modId, on);
        store.save();
    }

    public static void require() {
        if (FabricLoader.getInstance().getModContainer(MOD_ID).isEmpty()) {
            throw new IllegalStateException("Drarilix's Lib is required");
        }
    }
}
