/*
 * Builds a category's ordered settings list through chained calls. Each adding call makes its
 * setting the current one, and modifiers such as tip, defaultValue, enabledWhen, suffix and button
 * then apply to that setting only, doing nothing before the first add. Store-backed overloads bind
 * a StoredConfig key for reading and writing and record the fallback as the default. Generated
 * keys for headers, info rows and actions come from counters so each is unique within one Options.
 */
package dev.drarilix.lib.api;

import dev.drarilix.lib.api.hud.GoblinHud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class Options {

    private final List<Setting> settings = new ArrayList<>();
    /**
     * Target of the modifier calls; stays null until a setting is added.
     */
    private Setting last;
    private int actions;
    /**
     * Shared by headers and info rows, so a header then an info row get "header-1" and "info-2".
     */
    private int headers;
    /**
     * Null when built with the public constructor, which leaves hudEditor actions with a null
     * owner.
     */
    private String modId;

    public Options() {}

    Options(String modId) {
        this.modId = modId;
    }

    public List<Setting> list() {
        // Returns a copy, so later additions do not change lists already handed out.
        return List.copyOf(settings);
    }

    public Options tip(class_2561 tooltip) {
        if (last != null) {
            last.tooltip = tooltip;
        }
        return this;
    }

    public Options defaultValue(Object value) {
        if (last != null) {
            last.setDefault(value);
        }
        return this;
    }

    public Options enabledWhen(BooleanSupplier condition) {
        if (last != null) {
            last.enabledWhen = condition;
        }
        return this;
    }

    public Options suffix(String suffix) {
        // Only applies when the current setting is a slider; null becomes an empty suffix.
        if (last instanceof Setting.Slider slider) {
            slider.suffix = suffix == null ? "" : suffix;
        }
        return this;
    }

    public Options button(class_2561 text) {
        // Only applies when the current setting is an action; null becomes empty text.
        if (last instanceof Setting.Action action) {
            action.button = text == null ? class_2561.method_43473() : text;
        }
        return this;
    }

    public Options header(class_2561 title) {
        headers++;
        return add(new Setting.Header("header-" + headers, title));
    }

    public Options info(class_2561 label, Supplier<class_2561> value) {
        headers++;
        return add(new Setting.Info("info-" + headers, label, value));
    }

    public Options toggle(String key, class_2561 label,
                          BooleanSupplier get, Consumer<Boolean> set) {
        return add(new Setting.Toggle(key, label, get, set));
    }

    /**
     * The store key doubles as the setting key, and the fallback is used both for reads and as the
     * default.
     */
    public Options toggle(StoredConfig store, String key, class_2561 label, boolean fallback) {
        toggle(key, label, () -> store.getBool(key, fallback), value -> store.setBool(key, value));
        return defaultValue(fallback);
    }

    public Options slider(String key, class_2561 label, double min, double max, double step,
                          DoubleSupplier get, DoubleConsumer set) {
        return add(new Setting.Slider(key, label, min, max, step, get, set));
    }

    public Options slider(StoredConfig store, String key, class_2561 label,
                          double min, double max, double step, double fallback) {
        slider(key, label, min, max, step, () -> store.getDouble(key, fallback),
                value -> store.setDouble(key, value));
        return defaultValue(fallback);
    }

    public Options integer(String key, class_2561 label, int min, int max,
                            IntSupplier get, IntConsumer set) {
        // Integers reuse the slider with step 1; written values are rounded, so 2.6 is passed on
        // as 3.
        return slider(key, label, min, max, 1,
                () -> get.getAsInt(), value -> set.accept((int) Math.round(value)));
    }

    /**
     * Reads and writes go through getInt and setInt, so the rounded value is what the store
     * receives.
     */
    public Options integer(StoredConfig store, String key, class_2561 label,
                            int min, int max, int fallback) {
        integer(key, label, min, max, () -> store.getInt(key, fallback),
                value -> store.setInt(key, value));
        return defaultValue(fallback);
    }

    public Options text(String key, class_2561 label, Supplier<String> get, Consumer<String> set) {
        return add(new Setting.Text(key, label, get, set));
    }

    public Options text(StoredConfig store, String key, class_2561 label, String fallback) {
        text(key, label, () -> store.getString(key, fallback), value -> store.setString(key, value));
        return defaultValue(fallback);
    }

    public Options cycle(String key, class_2561 label, List<class_2561> choices,
                         IntSupplier index, IntConsumer set) {
        return add(new Setting.Cycle(key, label, choices, index, set));
    }

    public Options cycle(StoredConfig store, String key, class_2561 label,
                         List<class_2561> choices, int fallback) {
        cycle(key, label, choices, () -> store.getInt(key, fallback),
                value -> store.setInt(key, value));
        return defaultValue(fallback);
    }

    // Enums as a cycle: the ordinal is the index, the labels are shown.
    public <E extends Enum<E>> Options choice(String key, class_2561 label, Class<E> type,
                                              Function<E, class_2561> labels, Supplier<E> get, Consumer<E> set) {
        E[] values = type.getEnumConstants();
        List<class_2561> names = new ArrayList<>();
        for (E value : values) {
            names.add(labels.apply(value));
        }
        // Labels are computed once here, so the shown list stays fixed after building.
        return cycle(key, label, names,
                () -> {
                    E current = get.get();
                    // A null current value shows the first constant.
                    return current == null ? 0 : current.ordinal();
                },
                index -> set.accept(values[Math.floorMod(index, values.length)]));
    }

    public Options color(String key, class_2561 label, IntSupplier argb, IntConsumer set) {
        return add(new Setting.Color(key, label, argb, set));
    }

    public Options color(StoredConfig store, String key, class_2561 label, int fallback) {
        color(key, label, () -> store.getInt(key, fallback),
                value -> store.setInt(key, value));
        return defaultValue(fallback);
    }

    public Options colorAlpha(String key, class_2561 label, IntSupplier argb, IntConsumer set) {
        Setting.Color color = new Setting.Color(key, label, argb, set);
        // Same as color with the alpha flag set on the setting.
        color.alpha = true;
        return add(color);
    }

    public Options colorAlpha(StoredConfig store, String key, class_2561 label, int fallback) {
        colorAlpha(key, label, () -> store.getInt(key, fallback),
                value -> store.setInt(key, value));
        return defaultValue(fallback);
    }

    public Options key(class_304 mapping) {
        // A null mapping adds nothing and leaves the current setting unchanged.
        if (mapping != null) {
            Setting.Key setting = new Setting.Key(mapping);
            settings.add(setting);
            last = setting;
        }
        return this;
    }

    public Options action(class_2561 label, Runnable run) {
        // Each action gets its own "action-<n>" key from the counter.
        actions++;
        return add(new Setting.Action("action-" + actions, label, run));
    }

    // An action button that opens this mod's HUD placement editor, focused on
    // the first given element if any.
    public Options hudEditor(class_2561 label, String... elementIds) {
        // The id is captured now, not read when the button is clicked.
        String owner = modId;
        actions++;
        Setting.Action action = new Setting.Action("action-" + actions, label, () -> {
            class_310 minecraft = class_310.method_1551();
            // Only the first element id is used for focus.
            String focus = elementIds.length > 0 ? elementIds[0] : null;
            // Passes the current screen as the editor's parent, read at click time.
            minecraft.method_1507(GoblinHud.editor(minecraft.field_1755, owner, focus));
        });
        // Sets a fixed button label; a later button call can still replace it.
        action.button = class_2561.method_43471("g0blinlib.hud.edit");
        return add(action);
    }

    private Options add(Setting setting) {
        settings.add(setting);
        last = setting;
        return this;
    }
}
