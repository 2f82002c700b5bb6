/*
 * A titled group of settings; with a page supplier set, custom is true and that page replaces the
 * settings list.
 */
package dev.drarilix.lib.api;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public record Category(class_2561 title, List<Setting> settings, Supplier<Page> page) {

    public Category(class_2561 title, List<Setting> settings) {
        this(title, settings, null);
    }

    public boolean custom() {
        return page != null;
    }
}
