package dev.drarilix.lib.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A tiny JSON config with no schema: {@code config/g0blinlib/<modId>.json}, a flat
 * string-to-scalar object that survives restarts.
 *
 * <p>Writes are deferred to {@link #save} or {@link #flushAll}; setters only mark the store dirty.
 * A corrupt file silently becomes empty.
 */
public final class StoredConfig {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  /**
   * Every access to the cache is synchronized on the map itself.
   */
  private static final Map<String, StoredConfig> CACHE = new HashMap<>();

  private final Path path;
  private final JsonObject root;
  private boolean dirty;

  private StoredConfig(String modId) {
    this.path = FabricLoader.getInstance().getConfigDir().resolve("g0blinlib").resolve(modId + ".json");
    this.root = read(path);
  }

  /** The shared handle for a mod id; created (and loaded) on first use. */
  public static StoredConfig get(String modId) {
    // Only 1 to 64 lowercase letters, digits, underscores or hyphens are allowed. Without dots or
    // separators, the file name cannot leave the g0blinlib directory.
    if (modId == null || !modId.matches("[a-z0-9_\\-]{1,64}")) {
      throw new IllegalArgumentException("Bad mod id: " + modId);
    }
    synchronized (CACHE) {
      // There is one instance per id, and the file is read only on first use. Later edits to the
      // file on disk are not seen.
      return CACHE.computeIfAbsent(modId, StoredConfig::new);
    }
  }

  public boolean getBool(String key, boolean fallback) {
    // Only a JSON boolean counts: getAsBoolean would parse a string or a number, so any other
    // value, a JSON null included, falls back.
    return root.get(key) instanceof JsonPrimitive value && value.isBoolean()
        ? value.getAsBoolean() : fallback;
  }

  /**
   * Returns the number or fallback; any non-number (string, boolean, array) fails over so a
   * hand-edited file holding the wrong JSON type can never throw out of a reader.
   */
  public double getDouble(String key, double fallback) {
    try {
      return root.has(key) ? root.get(key).getAsDouble() : fallback;
    } catch (RuntimeException ignored) {
      return fallback;
    }
  }

  public int getInt(String key, int fallback) {
    try {
      return root.has(key) ? root.get(key).getAsInt() : fallback;
    } catch (RuntimeException ignored) {
      return fallback;
    }
  }

  public String getString(String key, String fallback) {
    try {
      // A stored number is returned as its text rather than falling back.
      return root.has(key) ? root.get(key).getAsString() : fallback;
    } catch (RuntimeException ignored) {
      return fallback;
    }
  }

  /** Writers mark the store dirty; nothing hits disk until {@link #flushAll} or {@link #save}. */
  public void setBool(String key, boolean v) {
    root.addProperty(key, v);
    dirty = true;
  }

  public void setDouble(String key, double v) {
    root.addProperty(key, v);
    dirty = true;
  }

  public void setInt(String key, int v) {
    root.addProperty(key, v);
    dirty = true;
  }

  /**
   * Persists text; a null value becomes the empty string rather than a JSON null,
   * whose {@code getAsString} would throw on the next read.
   */
  public void setString(String key, String v) {
    root.addProperty(key, v == null ? "" : v);
    dirty = true;
  }

  /** Checks presence without coercion, so callers can distinguish a stored value from absence. */
  public boolean has(String key) {
    return root.has(key);
  }

  /** Deletes a key; the store is marked dirty only if the key existed. */
  public void remove(String key) {
    // JsonObject.remove returns null when the key was absent, so removing a missing key leaves a
    // clean store clean.
    if (root.remove(key) != null) dirty = true;
  }

  /** Saves every store with unsaved changes; cheap when nothing changed. */
  public static void flushAll() {
    synchronized (CACHE) {
      for (StoredConfig config : CACHE.values()) {
        if (config.dirty) config.save();
      }
    }
  }

  /** Writes immediately; I/O errors are ignored. */
  public void save() {
    // The flag is cleared before writing, so a failed write is not retried by flushAll.
    dirty = false;
    try {
      // The directories are created first so the first save works in a fresh config folder.
      Files.createDirectories(path.getParent());
      try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
        GSON.toJson(root, writer);
      }
    } catch (IOException ignored) {
      // best effort; a failed save only costs the value on next launch
    }
  }

  private static JsonObject read(Path path) {
    // A missing file gives an empty store. No file is created until a save.
    if (!Files.isRegularFile(path)) return new JsonObject();
    try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
      JsonObject object = GSON.fromJson(reader, JsonObject.class);
      // fromJson returns null for an empty file.
      return object == null ? new JsonObject() : object;
    } catch (IOException | RuntimeException ignored) {
      return new JsonObject();
    }
  }
}
