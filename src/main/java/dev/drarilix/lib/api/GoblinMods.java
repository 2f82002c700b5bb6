/*
 * Static registry of mod pages keyed by id, with every method synchronized on the class.
 */
package dev.drarilix.lib.api;

import dev.drarilix.lib.DrarilixLib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// Registered mod pages by id. Listed sorted by name, with the library page
// always last.
@Environment(EnvType.CLIENT)
final class GoblinMods {

    private static final Map<String, GoblinMod> PAGES = new LinkedHashMap<>();

    private GoblinMods() {}

    static synchronized void add(GoblinMod mod) {
        // Removing first moves a re-registered id to the end of insertion order instead of keeping
        // its old slot.
        PAGES.remove(mod.id());
        PAGES.put(mod.id(), mod);
    }

    static synchronized List<GoblinMod> all() {
        List<GoblinMod> mods = new ArrayList<>();
        GoblinMod library = null;
        for (GoblinMod mod : PAGES.values()) {
            if (mod.id().equals(DrarilixLib.MOD_ID)) {
                library = mod;
                continue;
            }
            mods.add(mod);
        }
        // Case-insensitive comparison of the displayed name strings; a fresh list is returned each
        // call.
        mods.sort((a, b) -> a.name().getString().compareToIgnoreCase(b.name().getString()));
        if (library != null) {
            mods.add(library);
        }
        return mods;
    }

    static synchronized GoblinMod get(String id) {
        return PAGES.get(id);
    }
}
