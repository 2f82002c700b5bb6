/*
 * Tests the saved theme through theme.json in a temporary run directory: Theme.reload reads the
 * file and Theme.saved returns the result. The tests cover bad values, old versions, unreadable
 * files, colours derived from the accent, and when Theme.get serves the classic look. All tests
 * share the one file and the static theme state, so each one writes or deletes the file before
 * reloading.
 */
package dev.drarilix.lib.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThemeTest {

    @TempDir
    static Path run;

    private static Path file;

    @BeforeAll
    static void runDir() throws Exception {
        System.setProperty("standin.runDir", run.toString());
        file = run.resolve("config/g0blinlib/theme.json");
        Files.createDirectories(file.getParent());
    }

    @Test
    void handEditedValuesOutOfRangeAreRepaired() throws Exception {
        // Each value below is zero or out of range; the asserts show what each becomes, such as
        // panelAlpha 5 falling back to 0.94 and corner -1 to 12.
        Files.writeString(file, "{\"version\": 3, \"dark\": false, \"panelAlpha\": 5, \"corner\": -1,"
                + " \"speed\": 0, \"field\": 0, \"onAccent\": 0, \"accent\": -1118720, \"danger\": 0}");
        Theme.reload();
        Theme theme = Theme.saved();
        assertEquals(0.94f, theme.panelAlpha);
        assertEquals(12f, theme.corner);
        assertEquals(0.35f, theme.speed);
        assertEquals(0xFFE9ECF1, theme.field);
        // The missing label colour is derived: a bright accent gets a dark label.
        assertEquals(0xFF101216, theme.onAccent);
        assertEquals(0xFFFF5A52, theme.danger);
    }

    @Test
    void olderVersionIsReplacedAndBrokenFileKept() throws Exception {
        Files.writeString(file, "{\"version\": 2, \"panel\": 5}");
        Theme.reload();
        // A version 2 file is dropped in favour of the defaults and rewritten as version 3.
        assertEquals(Theme.darkDefaults().panel, Theme.saved().panel);
        assertTrue(Files.readString(file).contains("\"version\": 3"));

        Files.writeString(file, "{oops");
        Theme.reload();
        // An unparsable file gives defaults in memory but stays untouched on disk.
        assertEquals(0.94f, Theme.saved().panelAlpha);
        assertEquals("{oops", Files.readString(file));

        Files.delete(file);
        Theme.reload();
        assertTrue(Files.exists(file));
    }

    @Test
    void presetsKeepTheAccentAndDeriveItsColours() {
        Theme theme = Theme.darkDefaults();
        theme.setAccent(0x00646464);
        // setAccent forces the alpha byte to FF, so 0x00646464 becomes 0xFF646464.
        assertEquals(0xFF646464, theme.accent);
        assertEquals(0xFFD4D4D4, theme.accentInk);
        assertEquals(0xFFFFFFFF, theme.onAccent);
        // The light preset replaces the panel colours but keeps the accent and derives its ink
        // again, from 0xFFD4D4D4 to 0xFF444444.
        theme.preset(false);
        assertFalse(theme.dark);
        assertEquals(Theme.lightDefaults().panel, theme.panel);
        assertEquals(0xFF646464, theme.accent);
        assertEquals(0xFF444444, theme.accentInk);
        // Half alpha is 0.5 × 255 = 127.5, and the expected 0x80 is 128, so the value is rounded,
        // not truncated to 0x7F.
        assertEquals(0x80123456, Theme.withAlpha(0x00123456, 0.5f));
    }

    @Test
    void classicIsServedOnlyWhileTheMenuDraws() throws Exception {
        Files.deleteIfExists(file);
        Theme.reload();
        Theme saved = Theme.saved();
        saved.classic = true;
        saved.sounds = false;
        saved.setAccent(0xFF646464);
        assertEquals(0xFFD4D4D4, saved.accentInk, "the saved theme keeps an ink derived from its accent");
        assertSame(saved, Theme.get());
        // The finally clears the flag so a failure here cannot leave later tests reading the
        // classic view.
        Theme.drawingMenu(true);
        try {
            Theme view = Theme.get();
            assertEquals(Theme.classicDefaults().panel, view.panel);
            assertFalse(view.sounds);
            assertEquals(saved.accent, view.accent);
            assertEquals(0xFFFFFF55, view.accentInk);
        } finally {
            Theme.drawingMenu(false);
        }
    }
}
