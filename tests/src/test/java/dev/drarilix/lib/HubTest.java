/*
 * Drives the hub through scripted HostRun sessions of key presses, clicks, typing and file drops,
 * and checks the results by the strings each `text` step lists and by the files left under the
 * temporary directory. Scripts start from JobsTest's HUB, LIBRARY, EXAMPLE and click fragments, so
 * each test begins with the hub or a mod page already open. The row helper reads the captured
 * output one screen row at a time, so a test can follow one setting row across several listings.
 */
package dev.drarilix.lib;

import static dev.drarilix.lib.JobsTest.EXAMPLE;
import static dev.drarilix.lib.JobsTest.HUB;
import static dev.drarilix.lib.JobsTest.LIBRARY;
import static dev.drarilix.lib.JobsTest.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a player does in the hub, through the stand-in host. */
class HubTest {

    /**
     * A new directory for each test; HostRun runs in it, and config files are looked up under its
     * config folder, as the Configs test's opened paths show.
     */
    @TempDir
    Path dir;

    /** The strings drawn on one row of the content panel (right of the sidebar), in listing order. */
    private static List<String> row(HostRun host, int y) {
        // Keeps only output lines shaped "x,y text" with x at least 300, which drops sidebar
        // strings, and y within 2 px of the asked row, because strings on one row can sit a pixel
        // or two apart. For example, "318,224 Wave" and "650,222 B" both match y 224. Everything
        // after the first space is returned, so text that contains spaces stays whole.
        return host.out.lines().filter(line -> line.matches("\\d+,\\d+ .*")
                        && Integer.parseInt(line.substring(0, line.indexOf(','))) >= 300
                        && Math.abs(Integer.parseInt(line.substring(line.indexOf(',') + 1, line.indexOf(' '))) - y) <= 2)
                .map(line -> line.substring(line.indexOf(' ') + 1)).toList();
    }

    @Test
    void cardOpensAModAndTheCloseButtonLeaves() throws Exception {
        // Clicks the example mod's card at (341,165) and lists, then clicks (823,72) and lists
        // again. The second listing must lack "Library settings", which the hub shows while it is
        // open.
        HostRun host = new HostRun(dir).run(HUB + click(341, 165) + "text\n" + click(823, 72) + "text");
        List<String> listings = host.listings();
        assertTrue(HostRun.shows(listings.get(0), "Greeting"));
        assertFalse(HostRun.shows(listings.get(1), "Library settings"));
    }

    @Test
    void keyRowRebindsResetsCancelsAndUnbinds() throws Exception {
        // The key row on the example page sits at (318,224); clicking it waits for a key.
        String row = click(318, 224);
        // The steps in order: B binds; a press with button 1 on the row restores the default V; a
        // click followed by ESCAPE cancels and leaves V; a click followed by BACKSPACE unbinds.
        HostRun host = new HostRun(dir).run(EXAMPLE + row + "text\nkey B\nframe\ntext\n"
                + "press 318 224 1\nrelease 318 224 1\nframe\ntext\n"
                + row + "key ESCAPE\nframe\ntext\n" + row + "key BACKSPACE\nframe\ntext");
        // Each of the five listings gives the row's label and value, so ten strings come back in
        // order.
        assertEquals(List.of("Wave", "Press a key…", "Wave", "B", "Wave", "V", "Wave", "V", "Wave", "Not bound"),
                row(host, 224));
        // Unbinding is written to options.txt as the code -1 under the binding's name.
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("key_key.goblin_example.wave:-1"));
    }

    @Test
    void hexTypingTakesSixDigitsAndRefusesEightWithoutAlpha() throws Exception {
        // END puts the caret at the end, and eight BACKSPACEs empty a field of up to eight hex
        // characters.
        String clear = "key END\n" + "key BACKSPACE\n".repeat(8);
        // Opens the library page, the tab at (377,104), the colour at (740,213) and its hex field
        // at (680,327), then types five digits, one more digit, and finally eight digits.
        HostRun host = new HostRun(dir).run(LIBRARY + click(377, 104) + click(740, 213) + click(680, 327) + clear
                + "type 12345\nframe\ntext\ntype 6\nframe\ntext\n" + clear + "type ff00ff00\nframe");
        // Five digits leave the old #4C9EFF in place; the sixth completes #123456. Only two
        // listings are taken, so the eight-digit entry is checked in the file.
        assertEquals(List.of("#4C9EFF", "#123456"), row(host, 211));
        // The accent ends as opaque FF00FF: the first six digits set it and the last two are not
        // taken.
        assertEquals(0xFFFF00FF, host.json("g0blinlib/theme.json").get("accent").getAsInt());
    }

    @Test
    void colourPresetKeepsAlphaTheAlphaBarSetsItAndRightClickResets() throws Exception {
        // Trace: a default of #CC2FBF71 takes the preset 4C9EFF at (659,305) while keeping its
        // alpha CC. The alpha bar at (798,194) then sets the alpha to FF. Finally a button-1 press
        // on the row at (318,170) restores the default before the second click at (760,170).
        HostRun host = new HostRun(dir).run(EXAMPLE + click(760, 170) + click(659, 305) + "text\n" + click(798, 194)
                + "text\npress 318 170 1\nrelease 318 170 1\npress 760 170 1\nrelease 760 170 1\nframe\ntext");
        assertEquals(List.of("Colour", "#CC4C9EFF", "Colour", "#FF4C9EFF", "Colour", "#CC2FBF71"), row(host, 168));
        // The restored default is the value that reaches the example mod's file.
        assertEquals(0xCC2FBF71, host.json("g0blinlib/goblin_example.json").get("color").getAsInt());
    }

    @Test
    void searchListsMatchingSettingsByModUntilEscape() throws Exception {
        // Ctrl+F starts a search for "blur", and 300 ms pass before the frame. ESCAPE then leaves
        // the search, returning to the hub's "Your mods".
        HostRun host = new HostRun(dir).run(HUB + "key F ctrl\ntype blur\nsleep 300\nframe\ntext\nkey ESCAPE\nframe\ntext");
        List<String> listings = host.listings();
        // The hit is grouped under its mod and page heading. Other library settings such as
        // Toasts, and the example mod, must not appear.
        assertTrue(HostRun.shows(listings.get(0), "Drarilix's Lib  ›  Library"), listings.get(0));
        assertTrue(HostRun.shows(listings.get(0), "Blur"));
        assertFalse(HostRun.shows(listings.get(0), "Toasts"));
        assertFalse(HostRun.shows(listings.get(0), "Goblin Example"));
        assertTrue(HostRun.shows(listings.get(1), "Your mods"));
    }

    @Test
    void aChangeFromTheSearchSavesItsModOnLeavingThoughAModPageWasOpen() throws Exception {
        // From the example page, the search hit at (500,128) changes a library setting. Two
        // ESCAPEs leave the search and the hub, and then the library's Configs tab is opened.
        HostRun host = new HostRun(dir).run(EXAMPLE + "key F ctrl\ntype toasts\nsleep 300\nframe\n" + click(500, 128)
                + "key ESCAPE\nkey ESCAPE\n" + LIBRARY + click(551, 104) + "text");
        // The library's save hook ran on leaving: the Configs tab, opened after, finds its file.
        host.at("g0blinlib/g0blinlib.json");
    }

    @Test
    void aHexColourTypedFromTheSearchSavesItsModOnLeaving() throws Exception {
        // Opens the colour hit at (740,126) and its hex field at (680,240), clears nine
        // characters, types eight digits, and leaves with three ESCAPEs.
        HostRun host = new HostRun(dir).run(HUB + "key F ctrl\ntype colour\nsleep 300\nframe\n" + click(740, 126)
                + click(680, 240) + "key END\n" + "key BACKSPACE\n".repeat(9) + "type ff112233\nframe\n"
                + "key ESCAPE\n".repeat(3) + LIBRARY + click(551, 104) + "text");
        // No mod page was open, so only the colour's own change can have saved the example mod.
        host.at("g0blinlib/goblin_example.json");
    }

    @Test
    void configsTabListsTheFilesOfRegisteredModsAndOpensThem() throws Exception {
        // Writes four files: one named after goblin_example, one in its folder, one whose name
        // only starts with that id, and one belonging to no mod. Only the first two may be listed,
        // so files match the exact id, not a prefix.
        HostRun host = new HostRun(dir).write("goblin_example.json", "{}").write("goblin_examplex.json", "{}")
                .write("goblin_example/notes.txt", "").write("other.json", "{}")
                .run(LIBRARY + click(551, 104) + "text\n" + click(340, 182) + click(340, 130));
        List<String> drawn = host.drawn();
        assertTrue(drawn.contains("goblin_example.json"));
        assertTrue(drawn.contains("goblin_example/notes.txt"));
        assertFalse(drawn.contains("goblin_examplex.json"));
        assertFalse(drawn.contains("other.json"));
        // Clicking a listed file logs "open" with its URI; the click at (340,130) opens the
        // library's own config folder.
        assertTrue(host.out.contains("open " + dir.resolve("config/goblin_example.json").toUri()), host.out);
        assertTrue(host.out.contains("open " + dir.resolve("config/g0blinlib").toUri()), host.out);
    }

    @Test
    void droppedPngBecomesTheBackgroundAndNextStepsBack() throws Exception {
        Path png = dir.resolve("pic.png");
        // A 4×4 transparent PNG is enough for the drop to count as an image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        Path text = Files.writeString(dir.resolve("note.txt"), "");
        // Enters a world, drops the PNG and then the text file, opens the tab at (377,104), and
        // clicks the background row at (318,336).
        HostRun host = new HostRun(dir).run("world\n" + LIBRARY + "drop " + png + "\nsleep 200\nframe\ntext\n"
                + "drop " + text + "\nframe\ntext\n" + click(377, 104) + "text\n" + click(318, 336) + "text");
        host.at("Background set to pic.png");
        host.at("Only PNG images can be used as a background");
        // The dropped image is copied into the backgrounds folder under the library's config
        // folder.
        assertTrue(Files.exists(dir.resolve("config/g0blinlib/backgrounds/pic.png")));
        // The row at y 310 reads pic.png after the drop and Built-in after the click.
        assertEquals(List.of("Current background", "pic.png", "Current background", "Built-in"), row(host, 310));
        // Going back to the built-in background leaves bg_file empty in the library store.
        assertEquals("", host.json("g0blinlib/g0blinlib.json").get("bg_file").getAsString());
    }
}
