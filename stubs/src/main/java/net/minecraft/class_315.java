// Stand-in for Minecraft's game options (class_315): the key binds, saved as key_<translationKey>:<code> lines in options.txt.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_315 {
    public class_304[] field_1839 = new class_304[0];
    private final Path file;
    /** Every line of options.txt as name to value, kept so binds not registered this run survive a save. */
    private final Map<String, String> saved = new LinkedHashMap<>();

    public class_315(Path runDir) {
        file = runDir.resolve("options.txt");
        try {
            if (Files.isRegularFile(file)) {
                for (String line : Files.readAllLines(file)) {
                    int colon = line.lastIndexOf(':');
                    if (colon > 0) {
                        saved.put(line.substring(0, colon), line.substring(colon + 1).trim());
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("Cannot read " + file + ": " + e);
        }
    }

    /** Registers a bind and applies the key saved for it, if any. Codes 0-7 are mouse buttons. */
    public void add(class_304 bind) {
        field_1839 = Arrays.copyOf(field_1839, field_1839.length + 1);
        field_1839[field_1839.length - 1] = bind;
        String code = saved.get("key_" + bind.method_1431());
        if (code != null) {
            try {
                int c = Integer.parseInt(code);
                class_3675.class_307 type = c >= 0 && c < 8 ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668;
                bind.method_1422(type.method_1447(c));
            } catch (NumberFormatException ignored) {
                // a malformed line keeps the default key
            }
        }
    }

    public void method_1640() {
        for (class_304 bind : field_1839) {
            saved.put("key_" + bind.method_1431(), String.valueOf(bind.boundKey().method_1444()));
        }
        List<String> lines = new ArrayList<>();
        saved.forEach((name, value) -> lines.add(name + ":" + value));
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            System.err.println("Cannot write " + file + ": " + e);
        }
    }
}
