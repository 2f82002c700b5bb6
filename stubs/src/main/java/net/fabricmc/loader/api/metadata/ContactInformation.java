// Stand-in for Fabric Loader's ContactInformation, written for this project's callers.
package net.fabricmc.loader.api.metadata;

import java.util.Optional;

public interface ContactInformation {
    /** The contact of this kind ("homepage", "sources", "issues", "email"...). */
    Optional<String> get(String key);
}
