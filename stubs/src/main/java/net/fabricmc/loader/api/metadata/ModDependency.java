// Stand-in for Fabric Loader's ModDependency, written for this project's callers.
package net.fabricmc.loader.api.metadata;

/** One entry of a depends/recommends/suggests/conflicts/breaks block. */
public interface ModDependency {
    Kind getKind();

    String getModId();

    enum Kind {
        DEPENDS,
        RECOMMENDS,
        SUGGESTS,
        CONFLICTS,
        BREAKS
    }
}
