/*
 * Tests the Options builder directly. Modifiers act on the last setting that accepts them and are
 * dropped when there is none; row keys are numbered, integers are rounded, enums map to indices,
 * and defaults come from stores or defaultValue. Each test builds a list, then drives set, changed
 * and reset on a Setting while reading or changing the live value behind it.
 */
package dev.drarilix.lib.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Options' rules for the last setting, and each Setting's changed/reset rules. */
class OptionsTest {

    @TempDir
    static Path run;

    @BeforeAll
    static void runDir() {
        System.setProperty("standin.runDir", run.toString());
    }

    private static class_2561 label(String text) {
        return class_2561.method_43470(text);
    }

    @Test
    void modifiersApplyToTheLastSettingOfTheirKindOnly() {
        // Modifiers given before any setting are dropped, so the list stays empty.
        Options options = new Options().tip(label("lost")).defaultValue(1).enabledWhen(() -> false);
        assertTrue(options.list().isEmpty());
        // The toggle takes the tip but has no suffix or button; the slider's suffix(null) and the
        // action's button(null) both become empty.
        options.toggle("t", label("T"), () -> true, v -> {}).suffix("%").button(label("b"))
                .key(null).tip(label("tip"))
                .slider("s", label("S"), 5, 1, 1, () -> 1, v -> {}).suffix(null)
                .action(label("A"), () -> {}).button(null);
        List<Setting> list = options.list();
        assertEquals("tip", list.get(0).tooltip.getString());
        Setting.Slider slider = (Setting.Slider) list.get(1);
        // Bounds given as 5 then 1 come out ordered, with min 1 and max 5.
        assertEquals(1, slider.min);
        assertEquals(5, slider.max);
        assertEquals("", slider.suffix);
        assertEquals("", ((Setting.Action) list.get(2)).button.getString());
        // Modifiers that were dropped add no rows.
        assertEquals(3, list.size());
    }

    @Test
    void rowKeysAreNumberedAndIntegersRounded() {
        AtomicInteger stored = new AtomicInteger();
        List<Setting> list = new Options().header(label("h")).info(label("i"), () -> label("v")).header(label("h2"))
                .action(label("a"), () -> {}).action(label("b"), () -> {})
                .integer("n", label("N"), 0, 10, stored::get, stored::set).list();
        // Header and info rows share one running number, actions count on their own, and a keyed
        // setting keeps its key.
        assertEquals(List.of("header-1", "info-2", "header-3", "action-1", "action-2", "n"),
                list.stream().map(s -> s.key).toList());
        Setting.Slider integer = (Setting.Slider) list.get(5);
        // 2.5 becomes 3 and −2.5 becomes −2, the same as Math.round.
        integer.set.accept(2.5);
        assertEquals(3, stored.get());
        integer.set.accept(-2.5);
        assertEquals(-2, stored.get());
    }

    @Test
    void storeBackedVariantsRecordTheFallbackAsDefault() {
        StoredConfig store = StoredConfig.get("options_test");
        // The store-backed toggle records its fallback, true, as the default, so it starts
        // unchanged.
        Setting.Toggle toggle = (Setting.Toggle) new Options().toggle(store, "on", label("On"), true).list().get(0);
        assertFalse(toggle.changed());
        toggle.set.accept(false);
        assertTrue(toggle.changed());
        // reset writes the default back into the store.
        toggle.reset();
        assertTrue(store.getBool("on", false));
        // A default of the wrong type does not make the toggle count as changed.
        Setting.Toggle bare = (Setting.Toggle) new Options().toggle("x", label("X"), () -> true, v -> {})
                .defaultValue("not a boolean").list().get(0);
        assertFalse(bare.changed());
    }

    @Test
    void choiceMapsEnumsToIndices() {
        AtomicReference<Thread.State> state = new AtomicReference<>();
        Setting.Cycle cycle = (Setting.Cycle) new Options().choice("c", label("C"), Thread.State.class,
                s -> label(s.name()), state::get, state::set).list().get(0);
        // A null live value reads as index 0; setting −1 wraps to the last constant, TERMINATED.
        assertEquals(0, cycle.index());
        cycle.set.accept(-1);
        assertSame(Thread.State.TERMINATED, state.get());
        assertNull(cycle.tooltip);
    }

    @Test
    void sliderChangeToleratesAQuarterStep() {
        double[] live = {1.1};
        // With a step of 0.5, a quarter step is 0.125. So 1.1 is within tolerance of the default
        // 1, and 1.2 is not.
        Setting.Slider slider = (Setting.Slider) new Options().slider("s", label("S"), 0, 2, 0.5,
                () -> live[0], v -> live[0] = v).defaultValue(1).list().get(0);
        assertFalse(slider.changed());
        live[0] = 1.2;
        assertTrue(slider.changed());
    }

    @Test
    void colourComparesAlphaOnlyWhenItHasAlpha() {
        int[] live = {0x80FF0000};
        // Both read 0x80FF0000 against the default 0xFFFF0000. The plain colour compares RGB only
        // and counts as unchanged; the alpha variant compares alpha too and counts as changed.
        Options options = new Options().color("c", label("C"), () -> live[0], v -> live[0] = v).defaultValue(0xFFFF0000)
                .colorAlpha("a", label("A"), () -> live[0], v -> live[0] = v).defaultValue(0xFFFF0000);
        assertFalse(options.list().get(0).changed());
        assertTrue(options.list().get(1).changed());
        options.list().get(1).reset();
        // reset writes the whole default, alpha included.
        assertEquals(0xFFFF0000, live[0]);
    }

    @Test
    void cycleWrapsIndexAndDefault() {
        int[] live = {-1};
        // With three entries, −1 and the default 5 both wrap to index 2, so the setting is
        // unchanged. 4 wraps to 1, so it is changed, and reset writes 5 itself, not the wrapped
        // index.
        Setting.Cycle cycle = (Setting.Cycle) new Options().cycle("c", label("C"),
                List.of(label("a"), label("b"), label("c")), () -> live[0], v -> live[0] = v).defaultValue(5)
                .list().get(0);
        assertEquals(2, cycle.index());
        assertFalse(cycle.changed());
        live[0] = 4;
        assertTrue(cycle.changed());
        cycle.reset();
        assertEquals(5, live[0]);
        // A null text counts as changed against the default "x".
        Setting.Text text = (Setting.Text) new Options().text("t", label("T"), () -> null, v -> {})
                .defaultValue("x").list().get(0);
        assertTrue(text.changed());
    }
}
