// Stand-in for Fabric Loader's environment type, written for this project's callers.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
