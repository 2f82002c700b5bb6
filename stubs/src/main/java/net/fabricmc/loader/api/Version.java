// Stand-in for Fabric Loader's Version, written for this project's callers.
package net.fabricmc.loader.api;

public interface Version {
    /** The version as written in fabric.mod.json. */
    String getFriendlyString();
}
