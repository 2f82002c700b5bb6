/*
 * Tests how the hub lists mods: pages registered here come first, then mods that depend on the
 * library and have no page. The library is kept apart as ModEntry.library. Registrations are
 * static, so the second half builds on the first.
 */
package dev.drarilix.lib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.drarilix.lib.api.GoblinMod;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModEntryTest {

    @TempDir
    static Path run;

    @BeforeAll
    static void runDir() {
        System.setProperty("standin.runDir", run.toString());
    }

    @Test
    void pagesFirstThenModsThatDependOnTheLibrary() {
        assertNull(ModEntry.library());
        GoblinMod.create("zz_page", class_2561.method_43470("Zz")).register();
        GoblinMod.create("g0blinlib", class_2561.method_43470("Lib")).register();
        List<ModEntry> entries = ModEntry.all();
        // The example mod depends on the library and registered no page here; the library itself
        // has its own entry.
        assertEquals(List.of("zz_page", "goblin_example"), entries.stream().map(ModEntry::id).toList());
        // An entry without a page still carries a version, here 0.1.0.
        assertNull(entries.get(1).page());
        assertEquals("0.1.0", entries.get(1).version());
        assertEquals("g0blinlib", ModEntry.library().id());

        // Once the example mod registers a page, it joins the page group and sorts ahead of
        // zz_page; its accent 0x112233 comes back with alpha FF.
        GoblinMod.create("goblin_example", class_2561.method_43470("Example")).accent(0x112233).register();
        entries = ModEntry.all();
        assertEquals(List.of("goblin_example", "zz_page"), entries.stream().map(ModEntry::id).toList());
        assertEquals(0xFF112233, entries.get(0).accent());
    }
}
