/*
 * Runs each entry point and each library call from its start through HostRun scripts, and checks
 * the logged output, the listed strings and the written JSON. It also provides the HUB, click,
 * LIBRARY and EXAMPLE script fragments that HubTest imports, so the coordinates in both files
 * depend on the same screen layout. Most tests open a page, act on it, and then read either a
 * listing or a store file.
 */
package dev.drarilix.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The starts and the library calls, each run from its start through the stand-in host. */
class JobsTest {

    /** F8 opens the hub; the frame after it is settled. */
    static final String HUB = "key F8\ntick\nsleep 300\nframe\n";

    /**
     * A press and release with no button named, then 300 ms and a frame, so fades have settled
     * before the next step reads the screen.
     */
    static String click(int x, int y) {
        return "press " + x + " " + y + "\nrelease " + x + " " + y + "\nsleep 300\nframe\n";
    }

    /** The library's own page, from the hub's sidebar. */
    static final String LIBRARY = HUB + click(150, 465);

    /** The example mod's page, from the hub's sidebar. */
    static final String EXAMPLE = HUB + click(150, 166);

    @TempDir
    Path dir;

    @Test
    void mainEntrypointLogsTheVersionFromTheMetadata() throws Exception {
        // With an empty script, starting alone must log the mod name and the version taken from
        // metadata.
        assertTrue(new HostRun(dir).run("").out.contains("Drarilix's Lib 1.0.0 ready"));
    }

    @Test
    void clientEntrypointBindsF8ToTheHubAndSavesTheHudOnQuit() throws Exception {
        // With a screen open binds are not pressed: the hub and the HUD editor close themselves on F8.
        HostRun host = new HostRun(dir).run(HUB + "text\nkey F8\ntick\nframe\ntext\n" + HUB + click(160, 446)
                + "key F8\nsleep 300\nframe\ntext");
        // Three listings: the hub open, then closed by F8, then back in the hub after F8 is
        // pressed in the HUD editor, which returns to the hub instead of closing.
        List<String> listings = host.listings();
        assertTrue(HostRun.shows(listings.get(0), "Library settings"));
        assertFalse(HostRun.shows(listings.get(1), "Library settings"));
        assertTrue(HostRun.shows(listings.get(2), "Library settings"), "back from the editor to the hub");
        // The HUD store holds the health element's x although nothing was moved.
        assertTrue(host.json("g0blinlib/g0blinlib_hud.json").has("g0blinlib:health.x"));
    }

    @Test
    void modMenuOpensTheHubOverItsParent() throws Exception {
        // "modmenu g0blinlib" opens the hub over a parent screen, and ESCAPE returns to that
        // parent, not to the hub.
        HostRun host = new HostRun(dir).run("modmenu g0blinlib\nsleep 300\nframe\ntext\nkey ESCAPE\nframe\ntext");
        List<String> listings = host.listings();
        assertTrue(HostRun.shows(listings.get(0), "Your mods"));
        assertFalse(HostRun.shows(listings.get(1), "Library settings"));
    }

    @Test
    void registeredPageTakesVersionFromMetadataAndShowsItsHomepage() throws Exception {
        // The page title must start at x 338, the version must show with a leading "v", and
        // (800,75) is the homepage link.
        HostRun host = new HostRun(dir).run(EXAMPLE + "text\n" + click(800, 75));
        assertEquals(338, host.at("Goblin Example")[0]);
        host.at("v0.1.0");
        // The address that opens is the metadata homepage with a wiki path added.
        assertTrue(host.out.contains("open https://example.org/goblin-example/wiki"));
    }

    @Test
    void optionRowsWriteTheModsStoreWhenLeaving() throws Exception {
        // Two clicks on the example page, then the greeting field at (665,140) is cleared by five
        // BACKSPACEs and confirmed with ENTER. A click on the style row at (771,196) follows, and
        // last the library page's Configs tab is opened.
        HostRun host = new HostRun(dir).run(EXAMPLE + click(733, 196) + click(808, 252) + click(665, 140)
                + "key END\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\nkey BACKSPACE\n"
                + "key ENTER\nsleep 300\nframe\n" + click(771, 196) + "text\n"
                + click(150, 465) + click(551, 104) + "text");
        // Leaving the page saved the mod: the Configs tab, opened after, finds its file.
        host.at("g0blinlib/goblin_example.json");
        JsonObject store = host.json("g0blinlib/goblin_example.json");
        // The cleared greeting is stored as an empty string.
        assertEquals("", store.get("greeting").getAsString());
        // With the greeting empty the style row is disabled: "quiet" was not taken.
        assertEquals(1, store.get("style").getAsInt());
        // The size is stored as a number; 200 is shown on screen as 200%.
        assertEquals(200, store.get("size").getAsDouble());
        host.at("200%");
    }

    @Test
    void storedConfigWritesOnTheFortiethTick() throws Exception {
        // The Configs tab lists the files on disk each time it opens.
        HostRun host = new HostRun(dir).run(LIBRARY + click(318, 138) + "tick 38\n" + click(551, 104) + "text\n"
                + click(317, 104) + "tick\n" + click(551, 104) + "text");
        // After the toggle at (318,138) and 38 ticks the file is not written yet; one more tick
        // writes it.
        List<String> listings = host.listings();
        assertFalse(HostRun.shows(listings.get(0), "g0blinlib/g0blinlib.json"));
        assertTrue(HostRun.shows(listings.get(1), "g0blinlib/g0blinlib.json"));
        // The toggle turned toasts off in the library store.
        assertFalse(host.json("g0blinlib/g0blinlib.json").get("toasts").getAsBoolean());
    }

    @Test
    void themeFileIsCreatedAndTheModeSavedOnTheFlush() throws Exception {
        // Opens the tab at (377,104) and clicks the mode switch at (771,178); 40 ticks then flush
        // the theme.
        HostRun host = new HostRun(dir).run(LIBRARY + click(377, 104) + click(771, 178) + "tick 40");
        JsonObject theme = host.json("g0blinlib/theme.json");
        // The new theme file carries version 3, dark mode off, and the panel colour 0xFFF5F6F8.
        assertEquals(3, theme.get("version").getAsInt());
        assertFalse(theme.get("dark").getAsBoolean());
        assertEquals(0xFFF5F6F8, theme.get("panel").getAsInt());
    }

    @Test
    void saveAllShowsAToastBottomCentre() throws Exception {
        // "Save all" at (318,370) is clicked after entering a world.
        HostRun host = new HostRun(dir).run(LIBRARY + "world\n" + click(318, 370) + "sleep 200\nframe\ntext");
        int[] at = host.at("All settings saved");
        // 540 − 62 − 22 + 5 = 461.
        assertEquals(540 - 62 - 22 + 5, at[1]);
        // The toast is centred on x 480: 480 − (6·18 + 30)/2 + 18 = 480 − 69 + 18 = 429.
        assertEquals(480 - (6 * 18 + 30) / 2 + 18, at[0]);
    }

    @Test
    void sounds() throws Exception {
        // Clicks (318,214), then (318,176), which switches sounds off, then (318,214) again.
        HostRun host = new HostRun(dir).run(LIBRARY + click(318, 214) + "sleep 10\n" + click(318, 176) + click(318, 214));
        assertTrue(host.out.contains("sound minecraft:ui.button.click pitch=0.95 volume=0.22"));
        // The last sound logged is the switch-off sound, and only two are logged in all, so the
        // third click plays none.
        String afterOff = host.out.substring(host.out.lastIndexOf("sound "));
        assertTrue(afterOff.startsWith("sound minecraft:ui.button.click pitch=0.95"), afterOff);
        assertEquals(2, host.out.split("sound ", -1).length - 1, host.out);
    }

    @Test
    void cardSwitchTurnsAModOff() throws Exception {
        // The switch on the example card at (452,175) writes on.goblin_example as false to the
        // mods store.
        HostRun host = new HostRun(dir).run(HUB + click(452, 175));
        assertFalse(host.json("g0blinlib/g0blinlib_mods.json").get("on.goblin_example").getAsBoolean());
    }

    @Test
    void exampleKeyOpensItsPageWithAToast() throws Exception {
        // In a world, the example mod's O key opens its page and shows a toast naming the mod.
        HostRun host = new HostRun(dir).run("world\nkey O\ntick\nsleep 300\nframe\ntext");
        host.at("Greeting");
        host.at("Goblin Example opened");
    }

    @Test
    void customPageAddsTypesIntoAndRemovesItsWidget() throws Exception {
        // The open-menu key (F8) goes to the focused note box and leaves the hub open.
        HostRun host = new HostRun(dir).run(EXAMPLE + click(383, 104) + click(340, 138) + "type abc\nkey F8\nframe\ntext\n"
                + click(317, 104) + "text");
        // The note box received exactly three characters. "abc" is drawn only once, so after the
        // tab at (317,104) the widget is no longer drawn.
        host.at("Note length: 3");
        assertEquals(1, host.drawn().stream().filter("abc"::equals).count());
    }
}
