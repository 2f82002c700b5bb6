/*
 * Tests how background images are listed, cycled and imported. Each test gets a fresh run
 * directory, because the property is set before every test.
 */
package dev.drarilix.lib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackgroundTest {

    @BeforeEach
    void runDir(@TempDir Path run) {
        System.setProperty("standin.runDir", run.toString());
    }

    @Test
    void nextStepsThroughBuiltInAndInstalledImages() throws Exception {
        Path folder = Background.folder();
        Files.writeString(folder.resolve("b.PNG"), "");
        Files.writeString(folder.resolve("a.png"), "");
        Files.writeString(folder.resolve("notes.txt"), "");
        // Only .png names are listed, matched without regard to case and sorted; the text file is
        // skipped.
        assertEquals(List.of("a.png", "b.PNG"), Background.files());
        Background.choose(null);
        // With nothing chosen, next goes to a.png, then b.PNG, then back to the empty string of
        // the built-in choice.
        Background.next();
        assertEquals("a.png", Background.chosen());
        Background.next();
        Background.next();
        assertEquals("", Background.chosen());
        Background.choose("gone.png");
        // A chosen name no longer in the folder also steps to the empty string.
        Background.next();
        assertEquals("", Background.chosen());
    }

    @Test
    void importTakesOnlyExistingPngFiles(@TempDir Path elsewhere) throws Exception {
        Path text = Files.writeString(elsewhere.resolve("x.txt"), "");
        Path png = Files.writeString(elsewhere.resolve("Pic.png"), "not really");
        assertFalse(Background.importFile(text));
        assertFalse(Background.importFile(elsewhere.resolve("missing.png")));
        // The content is not an image, so the import is accepted on the .png name and the file
        // existing; the file is copied into the folder and chosen.
        assertTrue(Background.importFile(png));
        assertEquals("Pic.png", Background.chosen());
        assertTrue(Files.exists(Background.folder().resolve("Pic.png")));
    }
}
