/*
 * Tests GoblinMod's builder and registry by direct calls instead of scripts: id checks, accent
 * alpha, page order, metadata fallbacks, and the extra tab made for key binds that no category
 * lists. The run directory is set once, before any test, through a system property. Each test
 * registers its own ids, and the ordering test filters all() down to the three ids it registered.
 */
package dev.drarilix.lib.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GoblinModTest {

    @TempDir
    static Path run;

    @BeforeAll
    static void runDir() {
        // Points standin.runDir at the shared temporary directory before any test runs.
        System.setProperty("standin.runDir", run.toString());
    }

    private static class_2561 name(String text) {
        return class_2561.method_43470(text);
    }

    @Test
    void badIdsAreRefusedAndAccentIsMadeOpaque() {
        // null, an empty string, an uppercase letter, a dot, and 65 characters are each refused
        // with IllegalArgumentException; the id is passed as the failure message.
        for (String id : new String[]{null, "", "Upper", "a.b", "x".repeat(65)}) {
            assertThrows(IllegalArgumentException.class, () -> GoblinMod.create(id, name("x")), String.valueOf(id));
        }
        // An accent given without alpha, 0x3366CC, comes back as 0xFF3366CC. Giving no accent
        // leaves 0, and giving no name falls back to the id.
        assertEquals(0xFF3366CC, GoblinMod.create("tint", null).accent(0x3366CC).register().accent());
        assertEquals(0, GoblinMod.create("plain", null).register().accent());
        assertEquals("plain", GoblinMod.get("plain").name().getString());
    }

    @Test
    void pagesAreSortedByNameWithTheLibraryLast() {
        // The library registers under a name that sorts first, yet it must end up last. Lowercase
        // "alpha" sorts before "Zeta".
        GoblinMod.create("g0blinlib", name("Aaa library")).register();
        GoblinMod.create("zeta", name("Zeta")).register();
        GoblinMod.create("alpha", name("alpha")).register();
        List<String> ids = GoblinMod.all().stream().map(GoblinMod::id)
                .filter(id -> List.of("g0blinlib", "zeta", "alpha").contains(id)).toList();
        assertEquals(List.of("alpha", "zeta", "g0blinlib"), ids);
    }

    @Test
    void versionAndHomepageFallBackToTheMetadata() {
        // The version and homepage come from goblin_example's metadata. An id with no metadata
        // gets empty strings, and an explicit version wins over metadata.
        GoblinMod example = GoblinMod.create("goblin_example", name("Example")).register();
        assertEquals("0.1.0", example.version());
        assertEquals("https://example.org/goblin-example", example.homepage());
        GoblinMod unknown = GoblinMod.create("nobody", name("Nobody")).register();
        assertEquals("", unknown.version());
        assertEquals("", unknown.homepage());
        assertEquals("9", GoblinMod.create("goblin_example", name("Example")).version("9").register().version());
    }

    @Test
    void unlistedKeyBindsGetAKeysTab() {
        class_310 client = new class_310(run, 1920, 1080, 2);
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655("keyed", "main"));
        // One binding is listed in the category, a second sits under the same namespace without
        // being listed, and a third belongs to another namespace.
        class_304 listed = new class_304("key.keyed.listed", class_3675.class_307.field_1668, 65, category);
        client.field_1690.add(listed);
        client.field_1690.add(new class_304("key.keyed.extra", class_3675.class_307.field_1668, 66, category));
        client.field_1690.add(new class_304("key.other.x", class_3675.class_307.field_1668, 67, category));
        GoblinMod mod = GoblinMod.create("keyed", name("Keyed"))
                .category(name("Main"), o -> o.key(listed).header(name("h")).info(name("i"), () -> name("v")))
                .page(name("Page"), () -> host -> {})
                .onSave(() -> {
                    // The save hook throws, and the closing save() must still return, because the
                    // test expects no exception.
                    throw new IllegalStateException("save failed");
                })
                .register();
        List<Category> categories = mod.categories();
        // Three tabs: the category, the page, and a keys tab added for the one unlisted binding.
        // key.other.x is left out because of its namespace.
        assertEquals(3, categories.size());
        assertEquals(List.of("key.keyed.extra"), categories.get(2).settings().stream().map(s -> s.key).toList());
        // The two key bindings are counted as settings; the header and info rows are not.
        assertEquals(2, mod.settingCount());
        mod.save();
    }
}
