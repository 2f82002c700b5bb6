package dev.drarilix.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HUD jobs played through the stand-in host: GoblinHud elements (the example mod's "Hello" greeting,
 * 30×9 at anchor (1, 0) offset (-4, 4), so drawn at 926,4), the HUD editor, the health readout, the
 * indicators and the chat drag, checked by what they leave: the g0blinlib_hud store and the strings a frame drew.
 */
class HudJobsTest {

    private static final String GREETING = "goblin_example:greeting";
    /** F8 opens the hub; its sidebar row "HUD editor" opens the editor. Both fade in, so frames follow. */
    private static final String EDITOR = "world\nkey F8\ntick\nsleep 300\nframe\npress 160 446\nrelease 160 446\n"
            + "sleep 300\nframe\n";
    /** Drags the greeting (at 926,4) by its point (930, 8), so its top-left corner lands at (x, y). */
    private static String drag(int x, int y) {
        return "press 930 8\nmove " + (x + 4) + " " + (y + 4) + "\nrelease " + (x + 4) + " " + (y + 4) + "\n";
    }

    @TempDir
    Path dir;

    /** Where each frame's `text` listing placed the string, in order, as "x,y". */
    private static List<String> where(HostRun run, String text) {
        return run.out.lines().filter(l -> l.matches("-?\\d+,-?\\d+ .*") && l.substring(l.indexOf(' ') + 1).equals(text))
                .map(l -> l.substring(0, l.indexOf(' '))).toList();
    }

    /** What each listing drew at the place "x,y", in order. */
    private static List<String> what(HostRun run, String place) {
        return run.out.lines().filter(l -> l.startsWith(place + " ")).map(l -> l.substring(place.length() + 1)).toList();
    }

    /** The element's saved layout, read from the "<id>.x"… keys of the g0blinlib_hud store. */
    private static JsonObject entry(HostRun run, String id) throws Exception {
        JsonObject entry = new JsonObject();
        run.json("g0blinlib/g0blinlib_hud.json").entrySet().stream().filter(e -> e.getKey().startsWith(id + "."))
                .forEach(e -> entry.add(e.getKey().substring(id.length() + 1), e.getValue()));
        return entry;
    }

    /** A saved layout of the greeting at offset (x, y) and scale 2, as the store keeps it. */
    private static String saved(int x, int y) {
        return "{\"" + GREETING + ".x\": " + x + ", \"" + GREETING + ".y\": " + y + ", \"" + GREETING
                + ".scale\": 2.0, \"" + GREETING + ".enabled\": true";
    }

    private static void assertPlace(JsonObject entry, int x, int y, float scale, boolean enabled) {
        assertEquals(List.of(x, y, scale, enabled), List.of(entry.get("x").getAsInt(), entry.get("y").getAsInt(),
                entry.get("scale").getAsFloat(), entry.get("enabled").getAsBoolean()), entry.toString());
    }

    // Job 12: a registered element takes its saved layout, is drawn there on the HUD and is listed in the editor.
    @Test
    void registeredElementIsDrawnAtItsSavedPlaceAndListedInTheEditor() throws Exception {
        HostRun run = new HostRun(dir).write("g0blinlib/g0blinlib_hud.json", saved(-20, 30) + ", \"gone:mod.x\": 7}");
        run.run("world\nframe\ntext\nkey F8\ntick\nsleep 300\nframe\npress 400 118\nrelease 400 118\nsleep 300\nframe\ntext");
        // Scale 2 makes it 60 wide: anchor x 1 * (960 - 60) = 900, plus -20; y 0 + 30. Same place in the editor.
        assertEquals(List.of("880,30", "880,30"), where(run, "Hello"));
        assertTrue(run.drawn().containsAll(List.of("Elements", "GOBLIN EXAMPLE", "Greeting", "200%")), run.out);
        assertPlace(entry(run, GREETING), -20, 30, 2f, true);
        assertEquals("{\"x\":7}", String.valueOf(entry(run, "gone:mod")), "an unregistered mod's entry is kept");
    }

    // Job 19: hub → editor, drag, Done: the new offset is saved, the hub is back and the HUD draws it there.
    @Test
    void editorFromTheHubDragsAndDoneSaves() throws Exception {
        HostRun run = new HostRun(dir).run(EDITOR + drag(699, 200) + "frame\npress 610 518\nrelease 610 518\n"
                + "sleep 300\nframe\ntext");
        // No snap target lies within 4 px of 699..729 × 200..209. Anchor x is 960 - 30 = 930.
        assertPlace(entry(run, GREETING), -231, 200, 1f, true);
        assertEquals(List.of("699,200"), where(run, "Hello"));
        assertTrue(run.drawn().contains("Your mods") && !run.drawn().contains("Done"), run.out);
        assertTrue(run.out.contains("sound minecraft:ui.button.click"), run.out);
    }

    // Job 19: snapping to the right screen edge and the vertical centre, undo, snapping off, Escape.
    @Test
    void dragSnapsWithinFourPixelsUndoRestoresAndSnapOffLandsExactly() throws Exception {
        String look = "frame\ntext\n";
        HostRun run = new HostRun(dir).run(EDITOR + drag(927, 272) + look + "key Z ctrl\n" + look + "key S\nsleep 300\n"
                + drag(927, 272) + look + "key ESCAPE");
        // Right edge 957 is 3 px from 960 and top 272 is 2 px from 270: snapped to 930,270; undone; then exact.
        assertEquals(List.of("930,270", "926,4", "927,272"), where(run, "Hello"));
        assertPlace(entry(run, GREETING), -3, 272, 1f, true);
    }

    // Job 19: the grid rounds a drag with no snap target near to 10 px; arrows then nudge 1 px, shift+arrow 10 px.
    @Test
    void gridRoundsTheDropAndArrowKeysNudge() throws Exception {
        HostRun run = new HostRun(dir).run(EDITOR + "key G\n" + drag(603, 203) + "frame\ntext\n"
                + "key RIGHT\nkey DOWN shift\nframe\ntext\nkey ESCAPE");
        assertEquals(List.of("600,200", "601,210"), where(run, "Hello"));
        assertPlace(entry(run, GREETING), 601 - 930, 210, 1f, true);
    }

    // Job 19: double-click resets a moved, scaled element; right-click then hides it, so the HUD no longer draws it.
    @Test
    void doubleClickResetsAndRightClickHides() throws Exception {
        HostRun run = new HostRun(dir).write("g0blinlib/g0blinlib_hud.json", saved(-300, 200) + "}");
        // Scale 2: 60×18 at 600,200.
        run.run(EDITOR + "frame\ntext\npress 610 205\nrelease 610 205\npress 610 205\nrelease 610 205\nframe\ntext\n"
                + "press 930 8 1\nrelease 930 8 1\nkey ESCAPE\nsleep 300\nframe\ntext");
        assertEquals(List.of("600,200", "926,4"), where(run, "Hello"));
        assertPlace(entry(run, GREETING), -4, 4, 1f, false);
        assertEquals(3, where(run, "20.0").size(), "the third frame, on the HUD, was drawn without it");
        assertTrue(run.out.contains("sound minecraft:ui.button.click pitch=0.95"), "the switch-off sound");
    }

    // Job 19: keys on the selected element: R resets, + and - scale by 10 %, H hides.
    @Test
    void keysResetScaleAndHideTheSelectedElement() throws Exception {
        HostRun run = new HostRun(dir).write("g0blinlib/g0blinlib_hud.json", saved(-300, 200) + "}");
        // The list row "Greeting" (32,150) selects it.
        run.run(EDITOR + "press 60 153\nrelease 60 153\nkey R\nframe\ntext\nkey EQUAL\nframe\ntext\n"
                + "key MINUS\nkey MINUS\nframe\ntext\nkey H\nkey ESCAPE");
        // Reset puts it at 926,4; each step keeps the centre, rounding half up: 33×10 at 925,4; 30×9 at 927,5;
        // 27×8 at 929,6.
        assertEquals(List.of("926,4", "925,4", "929,6"), where(run, "Hello"));
        assertTrue(run.drawn().containsAll(List.of("110%", "90%")), run.out);
        assertPlace(entry(run, GREETING), 929 - 933, 6, 0.9f, false);
    }

    // Job 20: the health readout, centred 62 px above the bottom, with absorption, hidden in creative.
    @Test
    void healthReadoutShowsHealthAndAbsorptionAndHidesInCreative() throws Exception {
        HostRun run = new HostRun(dir).run("world\nplayer health 13.5\nframe\ntext\nplayer absorption 4\nframe\ntext\n"
                + "player mode creative\nframe\ntext");
        // Heart 11 + "13.5" 24 = 35 wide at round(0.5 * 925) = 463, y 540 - 9 - 62 = 469 (text 1 lower).
        // With "+4.0": 11 + 24 + 3 + 24 = 62 wide at 449.
        assertEquals(List.of("474,470", "460,470"), where(run, "13.5"));
        assertEquals(List.of("487,470"), where(run, "+4.0"));
        assertEquals(3, where(run, "Hello").size(), "three frames were drawn");
    }

    // Job 21: FPS, TPS from world-time packets (reset on a new world), coordinates with facing and the other dimension.
    @Test
    void indicatorsShowFpsTpsAndCoordinates() throws Exception {
        HostRun run = new HostRun(dir).write("g0blinlib/g0blinlib.json",
                "{\"ind.fps\": true, \"ind.tps\": true, \"ind.coords\": true, \"ind.other_dim\": true}");
        run.run("world\nframe\ntext\ntime 0\nsleep 1000\ntime 10\nframe\ntext\n"
                // A new world resets the estimate on the next tick; its first packet only seeds the baseline.
                + "leave\nworld\ntick\nsleep 300\ntime 11\nframe\ntext\n"
                + "player pos 100.5 64 -20.7\nplayer facing east\nplayer dimension the_nether\nframe\ntext");
        assertEquals(4, what(run, "7,7").stream().filter("FPS "::equals).count());
        assertTrue(what(run, "31,7").stream().allMatch(s -> s.matches("\\d+")), run.out);
        List<String> tps = what(run, "31,21");
        assertEquals("?", tps.get(0), "no packet yet");
        // 10 ticks in a bit over 1 s measure at most 10: 20 * 0.6 + 10 * 0.4 = 16.
        assertTrue(tps.get(1).matches("1[3-6]\\.\\d") && Double.parseDouble(tps.get(1)) <= 16, tps.toString());
        // reset() keeps lastPacket, so the fresh estimate shows as 20.0 rather than "?".
        assertEquals(List.of("20.0", "20.0"), tps.subList(2, 4));
        assertEquals("100 64 -21  E", what(run, "31,35").get(3));
        assertEquals(List.of("7,45"), where(run, "OW "));
        assertEquals("804 -166", what(run, "25,45").get(3));
    }

    // Job 22: in chat, dragging a shown element moves it and saves; a press on empty space starts no drag.
    @Test
    void chatDragMovesAnElementAndEmptySpaceDoesNot() throws Exception {
        HostRun run = new HostRun(dir).run("world\nchat\npress 300 300\nmove 350 320\nrelease 350 320\n"
                + drag(699, 200) + "key ESCAPE\nframe\ntext");
        assertPlace(entry(run, GREETING), -231, 200, 1f, true);
        assertEquals(List.of("699,200"), where(run, "Hello"));
        assertPlace(entry(run, "g0blinlib:health"), 0, -62, 1f, true);
    }
}
