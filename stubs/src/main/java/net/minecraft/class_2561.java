// Stand-in for Minecraft's text component (class_2561): literal and translatable text with a style, written for this project's callers.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * The type here is a single final class holding a literal or a translation key with arguments and
 * one style. The game's text type is an interface whose factories return a separate mutable text
 * type, and it can also hold siblings and click or hover events, which this class cannot.
 */
public final class class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
    private static Map<String, String> lang;

    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.EMPTY;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text == null ? "" : text, null, new Object[0]);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args == null ? new Object[0] : args.clone());
    }

    /** A fresh empty text each call, since styling changes the instance. */
    public static class_2561 method_43473() {
        return method_43470("");
    }

    public String getString() {
        if (literal != null) {
            return literal;
        }
        // Translations come only from the en_us.json files found on the class path. The game
        // instead uses the language the player selected, drawn from the loaded resource packs. As
        // in the game, a key with no translation prints as the key itself.
        String pattern = translations().getOrDefault(key, key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value = m.group();
            if (m.group(2).equals("%")) {
                value = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i >= 0 && i < args.length) {
                    value = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    public class_2561 method_27692(class_124 formatting) {
        style = style.with(formatting);
        return this;
    }

    public class_2583 method_10866() {
        return style;
    }

    public class_2561 method_27696(class_2583 newStyle) {
        style = newStyle == null ? class_2583.EMPTY : newStyle;
        return this;
    }

    /** Every assets/<namespace>/lang/en_us.json on the class path, loaded once; earlier files win. */
    private static synchronized Map<String, String> translations() {
        if (lang != null) {
            return lang;
        }
        lang = new HashMap<>();
        ClassLoader loader = class_2561.class.getClassLoader();
        Set<String> namespaces = new TreeSet<>();
        for (Path root : roots(loader)) {
            scan(root, namespaces);
        }
        for (String ns : namespaces) {
            try {
                for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                            if (e.getValue().isJsonPrimitive()) {
                                lang.putIfAbsent(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    } catch (Exception e) {
                        System.err.println("Skipping language file " + url + ": " + e);
                    }
                }
            } catch (Exception e) {
                System.err.println("Cannot list language files of " + ns + ": " + e);
            }
        }
        return lang;
    }

    /** Class-path roots (directories and jars) the loader can see. */
    private static Set<Path> roots(ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        for (String marker : new String[] {"assets", "fabric.mod.json", "META-INF/MANIFEST.MF"}) {
            try {
                for (URL url : Collections.list(loader.getResources(marker))) {
                    String s = url.toString();
                    if (s.startsWith("jar:") && s.contains("!/")) {
                        roots.add(Path.of(new URL(s.substring(4, s.indexOf("!/"))).toURI()));
                    } else if (url.getProtocol().equals("file")) {
                        Path p = Path.of(url.toURI());
                        for (int i = marker.split("/").length; i > 0 && p != null; i--) {
                            p = p.getParent();
                        }
                        if (p != null) {
                            roots.add(p);
                        }
                    }
                }
            } catch (Exception ignored) {
                // an unreadable marker only means fewer roots to scan
            }
        }
        for (ClassLoader l = loader; l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader urls) {
                for (URL url : urls.getURLs()) {
                    try {
                        roots.add(Path.of(url.toURI()));
                    } catch (Exception ignored) {
                        // not a local file
                    }
                }
            }
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Path.of(entry).toAbsolutePath());
            }
        }
        return roots;
    }

    private static void scan(Path root, Set<String> namespaces) {
        try {
            if (Files.isDirectory(root.resolve("assets"))) {
                try (DirectoryStream<Path> dirs = Files.newDirectoryStream(root.resolve("assets"))) {
                    for (Path dir : dirs) {
                        if (Files.isRegularFile(dir.resolve("lang/en_us.json"))) {
                            namespaces.add(dir.getFileName().toString());
                        }
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    zip.stream().map(e -> LANG_ENTRY.matcher(e.getName())).filter(Matcher::matches)
                            .forEach(m -> namespaces.add(m.group(1)));
                }
            }
        } catch (Exception ignored) {
            // not a directory or a readable archive
        }
    }
}
