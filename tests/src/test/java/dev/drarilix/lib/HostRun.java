package dev.drarilix.lib;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in host in its own JVM, as a player's piped script would, and reads what it left. */
final class HostRun {

    final Path dir;
    /** Everything the host printed (the mod's log lines, sounds, opens, `text` output). */
    String out = "";

    HostRun(Path dir) {
        this.dir = dir;
    }

    /** Feeds the script (one command a line) to a new host on this run folder; `quit` ends it. */
    HostRun run(String script, String... extraClassPath) throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        for (String extra : extraClassPath) cp = extra + java.io.File.pathSeparator + cp;
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        Process process = new ProcessBuilder(java.toString(), "-Djava.awt.headless=true", "-cp", cp,
                "standin.Launcher", dir.toString()).redirectErrorStream(true).start();
        try (Writer in = process.outputWriter(StandardCharsets.UTF_8)) {
            in.write(script + "\nquit\n");
        }
        byte[] bytes = process.getInputStream().readAllBytes();
        if (!process.waitFor(90, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("host did not stop");
        }
        out = new String(bytes, StandardCharsets.UTF_8);
        assertTrue(process.exitValue() == 0 && !out.contains("error: "), out);
        return this;
    }

    /** The GUI place of the first drawn string equal to text, from the last `text` listing. */
    int[] at(String text) {
        List<String> lines = out.lines().toList();
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            int comma = line.indexOf(','), space = line.indexOf(' ');
            if (comma > 0 && space > comma && line.substring(space + 1).equals(text)) {
                try {
                    return new int[]{Integer.parseInt(line.substring(0, comma)),
                            Integer.parseInt(line.substring(comma + 1, space))};
                } catch (NumberFormatException ignored) {
                    // not a `text` line
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" drawn in:\n" + out);
    }

    /** Each `text` listing: the lines it printed. */
    List<String> listings() {
        return List.of(out.split("(?m)^--$", -1));
    }

    /** Whether a listing holds a string drawn exactly as text. */
    static boolean shows(String listing, String text) {
        return listing.lines().anyMatch(line -> line.matches("-?\\d+,-?\\d+ .*") && line.endsWith(" " + text)
                && line.indexOf(' ') == line.length() - text.length() - 1);
    }

    /** The strings of the `text` listings, in order. */
    List<String> drawn() {
        List<String> texts = new ArrayList<>();
        for (String line : out.lines().toList()) {
            if (line.matches("-?\\d+,-?\\d+ .*")) texts.add(line.substring(line.indexOf(' ') + 1));
        }
        return texts;
    }

    Path config(String name) {
        return dir.resolve("config").resolve(name);
    }

    JsonObject json(String name) throws IOException {
        return JsonParser.parseString(Files.readString(config(name))).getAsJsonObject();
    }

    /** Writes a config file before the host starts, as a hand-edited file would be. */
    HostRun write(String name, String content) throws IOException {
        Files.createDirectories(config(name).getParent());
        Files.writeString(config(name), content);
        return this;
    }
}
