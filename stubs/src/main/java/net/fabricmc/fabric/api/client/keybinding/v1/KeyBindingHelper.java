// Stand-in for Fabric API's KeyBindingHelper, written for this project's callers.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Adds the bind to the game options (which applies a binding saved in options.txt) and returns it. */
    public static class_304 registerKeyBinding(class_304 bind) {
        class_310.method_1551().field_1690.add(bind);
        return bind;
    }
}
