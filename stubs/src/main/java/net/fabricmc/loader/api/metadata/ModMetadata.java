// Stand-in for Fabric Loader's ModMetadata, written for this project's callers.
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import java.util.Optional;

import net.fabricmc.loader.api.Version;

/** What a mod's fabric.mod.json declares. */
public interface ModMetadata {
    String getId();

    /** The declared name, or the id when there is none. */
    String getName();

    Version getVersion();

    /** The declared description, or "". */
    String getDescription();

    ContactInformation getContact();

    /**
     * The icon path: the declared string, or from a size-to-path object the smallest size at or
     * above {@code size} (the largest when none is).
     */
    Optional<String> getIconPath(int size);

    Collection<ModDependency> getDependencies();

    /** Other mod ids this mod stands for. */
    Collection<String> getProvides();
}
