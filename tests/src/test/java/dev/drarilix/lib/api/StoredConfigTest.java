/*
 * Tests the JSON-backed key store through files in a temporary run directory. It covers typed
 * reads with defaults, id checks, recovery from a corrupt file, and writes that reach disk only on
 * save or flushAll. The folder is static and shared by the whole class, so each test uses its own
 * config id.
 */
package dev.drarilix.lib.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoredConfigTest {

    @TempDir
    static Path run;

    @BeforeAll
    static void runDir() {
        // Set once before any test runs, so each file the store writes lands under the temporary
        // folder.
        System.setProperty("standin.runDir", run.toString());
    }

    private static Path file(String id) {
        return run.resolve("config/g0blinlib/" + id + ".json");
    }

    @Test
    void typedGettersFallBackOnWrongTypesAndNull() throws Exception {
        Files.createDirectories(file("typed").getParent());
        Files.writeString(file("typed"), "{\"arr\": [1, 2], \"obj\": {}, \"nul\": null, \"num\": 3, \"str\": \"7\"}");
        StoredConfig config = StoredConfig.get("typed");
        assertTrue(config.getBool("arr", true));
        assertTrue(config.getBool("num", true) && config.getBool("str", true), "only a JSON boolean is read");
        assertEquals(1.5, config.getDouble("obj", 1.5));
        assertEquals(4, config.getInt("nul", 4));
        // Conversions work from strings and numbers: 3 reads as "3" and "7" parses to 7, while an
        // object or null gives the default.
        assertEquals("3", config.getString("num", "x"));
        assertEquals(7, config.getInt("str", 0));
        assertEquals(9, config.getInt("missing", 9));
        // A key holding JSON null still counts as present, though its typed reads return the
        // default.
        assertTrue(config.has("nul"));
    }

    @Test
    void badIdsAreRefused() {
        // The ids are null, empty, upper case, a dot, a path climbing out of the folder and 65
        // characters; String.valueOf names the failing id, null included.
        for (String id : new String[]{null, "", "Caps", "a.b", "../up", "x".repeat(65)}) {
            assertThrows(IllegalArgumentException.class, () -> StoredConfig.get(id), String.valueOf(id));
        }
    }

    @Test
    void corruptFileIsReadAsEmptyAndRepairedOnSave() throws Exception {
        Files.createDirectories(file("corrupt").getParent());
        Files.writeString(file("corrupt"), "{not json");
        StoredConfig config = StoredConfig.get("corrupt");
        assertFalse(config.has("a"));
        // A null string is stored as the empty string, and save overwrites the unparsable file.
        config.setString("a", null);
        config.save();
        assertEquals("", StoredConfig.get("corrupt").getString("a", "x"));
        assertTrue(Files.readString(file("corrupt")).contains("\"a\": \"\""));
    }

    @Test
    void writesWaitForFlushAndOnlyRealRemovalsDirty() throws Exception {
        StoredConfig config = StoredConfig.get("deferred");
        config.setInt("n", 2);
        assertFalse(Files.exists(file("deferred")));
        StoredConfig.flushAll();
        assertTrue(Files.readString(file("deferred")).contains("\"n\": 2"));

        Files.delete(file("deferred"));
        // Removing a key that was never there leaves the config clean, so the deleted file stays
        // absent after the flush.
        config.remove("absent");
        StoredConfig.flushAll();
        assertFalse(Files.exists(file("deferred")));
        config.remove("n");
        StoredConfig.flushAll();
        assertEquals("{}", Files.readString(file("deferred")).strip());
    }
}
