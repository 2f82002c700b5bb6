// Stand-in for Fabric Loader's client entrypoint interface, written for this project's callers.
package net.fabricmc.api;

/** A mod's "client" entrypoint, called after every main entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
