/*
 * Checks GoblinToast's queue by rendering into a 1920×1080 graphics object and reading back the
 * drawn strings. After five toasts only the newest four stay, and once the library store switches
 * toasts off a new one is not added.
 */
package dev.drarilix.lib.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GoblinToastTest {

    @TempDir
    static Path run;

    @BeforeAll
    static void runDir() {
        System.setProperty("standin.runDir", run.toString());
        new class_310(run, 1920, 1080, 2);
    }

    private static List<String> drawn() {
        class_332 graphics = new class_332(1920, 1080, 2);
        GoblinToast.render(graphics, new class_9779());
        // Drops each line's position prefix, up to the first space, and keeps the text.
        return graphics.texts().stream().map(line -> line.substring(line.indexOf(' ') + 1)).toList();
    }

    @Test
    void atMostFourAreKeptAndNoneWhileSwitchedOff() throws Exception {
        for (int i = 1; i <= 5; i++) GoblinToast.show(class_2561.method_43470("toast " + i));
        // A null toast adds nothing.
        GoblinToast.show(null);
        Thread.sleep(250);
        // Of five toasts, the oldest, "toast 1", has been dropped.
        assertEquals(List.of("toast 2", "toast 3", "toast 4", "toast 5"), drawn());

        // With toasts off in the library store, "dropped" is not queued, so four are still drawn.
        StoredConfig.get("g0blinlib").setBool("toasts", false);
        GoblinToast.show(class_2561.method_43470("dropped"));
        assertEquals(4, drawn().size());
    }
}
