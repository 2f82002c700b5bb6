// Stand-in for Fabric Loader's main entrypoint interface, written for this project's callers.
package net.fabricmc.api;

/** A mod's "main" entrypoint, called once when the mods are loaded. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
