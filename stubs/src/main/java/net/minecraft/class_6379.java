// Stand-in for Minecraft's selectable (narratable) widget marker (class_6379); nothing here narrates.
package net.minecraft;

public interface class_6379 {
}
