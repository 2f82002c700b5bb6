// Stand-in for Fabric Loader's FabricLoader interface, written for this project's callers.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

/** The loaded mods and the game's folders. Never names a net.minecraft type (it is parent-loaded). */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return standin.Mods.get();
    }

    /** The game dir: system property standin.runDir (read on each call), default target/run. */
    Path getGameDir();

    /** getGameDir()/config. */
    Path getConfigDir();

    /** The mod with this id, or one that provides it. */
    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();
}
