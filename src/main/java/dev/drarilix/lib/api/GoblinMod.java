/*
 * Describes one mod's entry in the shared config screens and registers it through its Builder. The
 * Builder validates the id and collects categories, either filled through Options or backed by
 * custom pages. register builds the mod and stores it in GoblinMods, replacing any earlier mod
 * with that id. Missing version and homepage are filled from Fabric metadata at build time.
 * categories lazily appends an extra category listing the mod's key bindings found in the game
 * options, and save runs the mod's save callback with failures logged.
 */
package dev.drarilix.lib.api;

import dev.drarilix.lib.DrarilixLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class GoblinMod {

    private final String id;
    private final class_2561 name;
    private final class_2561 description;
    private final int accent;
    private final List<Category> categories;
    private final Runnable onSave;
    private final class_2960 icon;
    private final String version;
    private final String homepage;
    /**
     * Cache for categoriesWithKeys: null means not computed yet, an empty list means computed with
     * no keys to add, otherwise the declared categories plus the key category.
     */
    private List<Category> withKeys;

    private GoblinMod(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.description = builder.description == null ? class_2561.method_43473() : builder.description;
        // Zero stays zero; any other value gets full alpha, so 0x3366FF becomes 0xFF3366FF.
        this.accent = builder.accent == 0 ? 0 : builder.accent | 0xFF000000;
        this.categories = List.copyOf(builder.categories);
        this.onSave = builder.onSave;
        this.icon = builder.icon;
        // Explicit values win; otherwise the loaded mod's metadata is used, and "" when no
        // container has this id.
        this.version = builder.version != null ? builder.version
                : metadata(builder.id).map(meta -> meta.getVersion().getFriendlyString()).orElse("");
        // The "homepage" contact is preferred, then "sources".
        this.homepage = builder.homepage != null ? builder.homepage
                : metadata(builder.id)
                        .flatMap(meta -> meta.getContact().get("homepage")
                                .or(() -> meta.getContact().get("sources")))
                        .orElse("");
    }

    public static Builder create(String id, class_2561 name) {
        return new Builder(id, name);
    }

    public static List<GoblinMod> all() {
        return GoblinMods.all();
    }

    /**
     * Each mod's save logs its own failure, so one bad callback does not stop the rest.
     */
    public static void saveAll() {
        for (GoblinMod mod : all()) {
            mod.save();
        }
    }

    public static GoblinMod get(String id) {
        return GoblinMods.get(id);
    }

    public String id() {
        return id;
    }

    public class_2561 name() {
        return name;
    }

    public class_2561 description() {
        return description;
    }

    public int accent() {
        return accent;
    }

    /**
     * Falls back to the declared list while the key list cannot be built or holds no extra keys.
     */
    public List<Category> categories() {
        List<Category> all = categoriesWithKeys();
        if (all == null) {
            return categories;
        }
        return all;
    }

    // Every key bind this mod registered under the key.<id>.* naming is
    // listed automatically, so a mod never has to declare its own keybinds page.
    private List<Category> categoriesWithKeys() {
        // A cached empty list maps to null so callers use the declared categories.
        if (withKeys != null) {
            return withKeys.isEmpty() ? null : withKeys;
        }
        class_310 minecraft = class_310.method_1551();
        // Returns without caching, so a later call retries once the client and its options exist.
        if (minecraft == null || minecraft.field_1690 == null) {
            return null;
        }
        String prefix = "key." + id + ".";
        List<Setting> keys = new ArrayList<>();
        for (class_304 mapping : minecraft.field_1690.field_1839) {
            // Only mappings whose translation key starts with "key.<id>." are taken, for
            // example "key.mymod.zoom" for id "mymod".
            if (!mapping.method_1431().startsWith(prefix) || alreadyListed(mapping)) {
                continue;
            }
            keys.add(new Setting.Key(mapping));
        }
        if (keys.isEmpty()) {
            withKeys = List.of();
            return null;
        }
        // The key category always goes after the declared ones.
        List<Category> list = new ArrayList<>(categories);
        list.add(new Category(class_2561.method_43471("g0blinlib.category.keys"), List.copyOf(keys)));
        withKeys = List.copyOf(list);
        return withKeys;
    }

    // A mapping that a declared setting already edits must not appear a second time.
    private boolean alreadyListed(class_304 mapping) {
        for (Category category : categories) {
            for (Setting setting : category.settings()) {
                // Compared by identity, not equals.
                if (setting instanceof Setting.Key key && key.mapping == mapping) {
                    return true;
                }
            }
        }
        return false;
    }

    public class_2960 icon() {
        return icon;
    }

    public String version() {
        return version;
    }

    public String homepage() {
        return homepage;
    }

    public void save() {
        if (onSave != null) {
            try {
                onSave.run();
            } catch (RuntimeException exception) {
                DrarilixLib.LOGGER.warn("Could not save {}", id, exception);
            }
        }
    }

    /**
     * Headers and info rows are not counted; the auto key category, once built, is counted.
     */
    public int settingCount() {
        int count = 0;
        for (Category category : categories()) {
            for (Setting setting : category.settings()) {
                if (setting instanceof Setting.Header || setting instanceof Setting.Info) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    private static Optional<ModMetadata> metadata(String id) {
        return FabricLoader.getInstance().getModContainer(id).map(ModContainer::getMetadata);
    }

    @Environment(EnvType.CLIENT)
    public static final class Builder {

        private final String id;
        private final class_2561 name;
        private class_2561 description = class_2561.method_43473();
        private int accent;
        private final List<Category> categories = new ArrayList<>();
        private Runnable onSave;
        private class_2960 icon;
        private String version;
        private String homepage;

        private Builder(String id, class_2561 name) {
            // Ids must be 1 to 64 characters of lowercase letters, digits, underscore or hyphen;
            // null is rejected too.
            if (id == null || !id.matches("[a-z0-9_\\-]{1,64}")) {
                throw new IllegalArgumentException("Bad mod id: " + id);
            }
            this.id = id;
            // A null name falls back to the id shown literally.
            this.name = name == null ? class_2561.method_43470(id) : name;
        }

        public Builder description(class_2561 description) {
            this.description = description;
            return this;
        }

        public Builder accent(int argb) {
            this.accent = argb;
            return this;
        }

        public Builder onSave(Runnable onSave) {
            this.onSave = onSave;
            return this;
        }

        public Builder icon(class_2960 texture) {
            this.icon = texture;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder homepage(String url) {
            this.homepage = url;
            return this;
        }

        public Builder category(class_2561 title, Consumer<Options> fill) {
            // Options gets this mod's id so hudEditor actions inside it know their owner.
            Options options = new Options(id);
            fill.accept(options);
            this.categories.add(new Category(title, options.list()));
            return this;
        }

        /**
         * A page category carries no settings, so settingCount adds nothing for it.
         */
        public Builder page(class_2561 title, Supplier<Page> page) {
            this.categories.add(new Category(title, List.of(), page));
            return this;
        }

        /**
         * Registering again with the same id replaces the earlier mod in the registry.
         */
        public GoblinMod register() {
            GoblinMod mod = new GoblinMod(this);
            GoblinMods.add(mod);
            return mod;
        }
    }
}
