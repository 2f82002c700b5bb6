// Stand-in for Fabric Loader's implementation: the mods found on the class path.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Reads every fabric.mod.json on the class path once, in class-path order (a later file with an id
 * already seen is ignored). Loaded by the application loader; never names a net.minecraft type.
 */
public final class Mods implements FabricLoader {
    private static Mods instance;
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    public static synchronized Mods get() {
        if (instance == null) instance = new Mods();
        return instance;
    }

    private Mods() {
        try {
            Enumeration<URL> files = Mods.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    Mod mod = new Mod(JsonParser.parseReader(in).getAsJsonObject());
                    mods.putIfAbsent(mod.getId(), mod);
                } catch (RuntimeException e) {
                    throw new IllegalStateException("bad fabric.mod.json at " + url + ": " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The loaded mods, in class-path order (host-facing). */
    public Collection<Mod> mods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("standin.runDir", "target/run"));
    }

    @Override
    public Path getConfigDir() {
        // Only resolves the path; Fabric Loader also creates a missing config folder, so here
        // Host.main creates it before any mod starts.
        return getGameDir().resolve("config");
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        Mod mod = mods.get(id);
        if (mod == null) {
            for (Mod m : mods.values()) if (m.provides.contains(id)) return Optional.of(m);
        }
        return Optional.ofNullable(mod);
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    /** One mod: its container and its metadata at once. */
    public static final class Mod implements ModContainer, ModMetadata {
        private final String id, name, version, description;
        private final Map<String, String> contact = new LinkedHashMap<>();
        private final JsonElement icon;
        private final List<ModDependency> dependencies = new ArrayList<>();
        private final List<String> provides = new ArrayList<>();
        private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        private final List<String> mixinConfigs = new ArrayList<>();

        Mod(JsonObject json) {
            id = json.get("id").getAsString();
            name = text(json, "name", id);
            // A missing version gives "0", where Fabric Loader rejects the file.
            version = text(json, "version", "0");
            description = text(json, "description", "");
            icon = json.get("icon");
            if (json.get("contact") instanceof JsonObject c) {
                c.entrySet().forEach(e -> contact.put(e.getKey(), e.getValue().getAsString()));
            }
            for (ModDependency.Kind kind : ModDependency.Kind.values()) {
                if (json.get(kind.name().toLowerCase()) instanceof JsonObject deps) {
                    // Version ranges are dropped and nothing checks this list, while Fabric Loader
                    // refuses to start on a missing required mod or a present breaking one.
                    for (String dep : deps.keySet()) dependencies.add(new Dependency(kind, dep));
                }
            }
            if (json.has("provides")) json.getAsJsonArray("provides").forEach(p -> provides.add(p.getAsString()));
            if (json.get("entrypoints") instanceof JsonObject eps) {
                for (String key : eps.keySet()) {
                    List<String> list = entrypoints.computeIfAbsent(key, k -> new ArrayList<>());
                    // An object entry's "adapter" is ignored, so each entrypoint is built as a
                    // plain Java class, where Fabric Loader would use the named language adapter.
                    eps.getAsJsonArray(key).forEach(e -> list.add(value(e, "value")));
                }
            }
            // An object entry's "environment" is ignored, so configs for either side are applied,
            // while Fabric Loader skips those meant for the other side.
            if (json.has("mixins")) json.getAsJsonArray("mixins").forEach(m -> mixinConfigs.add(value(m, "config")));
        }

        private static String text(JsonObject json, String key, String fallback) {
            return json.has(key) ? json.get(key).getAsString() : fallback;
        }

        private static String value(JsonElement e, String key) {
            return e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString();
        }

        /** The class names listed under this entrypoint key ("main", "client", "modmenu"). */
        public List<String> entrypoints(String key) {
            return entrypoints.getOrDefault(key, List.of());
        }

        /** The mixin config resource names. */
        public List<String> mixinConfigs() {
            return mixinConfigs;
        }

        @Override public ModMetadata getMetadata() { return this; }
        @Override public String getId() { return id; }
        @Override public String getName() { return name; }
        @Override public Version getVersion() { return () -> version; }
        @Override public String getDescription() { return description; }
        @Override public ContactInformation getContact() { return key -> Optional.ofNullable(contact.get(key)); }
        @Override public Collection<ModDependency> getDependencies() { return Collections.unmodifiableList(dependencies); }
        @Override public Collection<String> getProvides() { return Collections.unmodifiableList(provides); }

        @Override
        public Optional<String> getIconPath(int size) {
            if (icon == null || icon.isJsonNull()) return Optional.empty();
            if (!icon.isJsonObject()) return Optional.of(icon.getAsString());
            TreeMap<Integer, String> bySize = new TreeMap<>();
            icon.getAsJsonObject().entrySet().forEach(e -> bySize.put(Integer.parseInt(e.getKey()), e.getValue().getAsString()));
            if (bySize.isEmpty()) return Optional.empty();
            Map.Entry<Integer, String> at = bySize.ceilingEntry(size);
            return Optional.of((at != null ? at : bySize.lastEntry()).getValue());
        }

        @Override
        public String toString() {
            return id + " " + version;
        }
    }

    private record Dependency(ModDependency.Kind getKind, String getModId) implements ModDependency {
    }
}
