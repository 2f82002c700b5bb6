package dev.drarilix.lib.api;

import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * One row of a config panel.
 *
 * <p>Settings are <em>live</em>: they hold getter-setter pairs onto whatever the mod already
 * stores, so the panel needs no copy of the config and changing a control takes effect at once.
 */
@Environment(EnvType.CLIENT)
public abstract class Setting {

  /** Identity of the row; also the label text when no label is given. */
  public final String key;

  public final class_2561 label;

  /** Hover description; may be null. */
  public class_2561 tooltip;

  /** Returns true while this row is usable; null means always usable. */
  public BooleanSupplier enabledWhen;

  /** Sets the row identity and label for one configuration control. */
  protected Setting(String key, class_2561 label) {
    this.key = key;
    // A null label is replaced by one built from the key, so rows without their own label still
    // show their key.
    this.label = label == null ? class_2561.method_43470(key) : label;
  }

  /** @return whether this row can currently be edited. */
  public boolean enabled() {
    // The supplier is asked on every call, so a row can enable or disable as other settings
    // change.
    return enabledWhen == null || enabledWhen.getAsBoolean();
  }

  /** True when the backing value differs from the recorded default. */
  public boolean changed() {
    // Rows without a default, such as Action, Header and Info, never report a change, and their
    // reset does nothing.
    return false;
  }

  /** Restores the row to the recorded default. */
  public void reset() {}

  /** Records the default value when it has the type this setting expects. */
  void setDefault(Object value) {}

  /** A boolean switch. */
  @Environment(EnvType.CLIENT)
  public static final class Toggle extends Setting {

    public final BooleanSupplier get;
    public final Consumer<Boolean> set;
    /**
     * Stays null until setDefault receives a Boolean. While it is null, changed is false and reset
     * does nothing.
     */
    Boolean fallback;

    /** Creates a boolean setting from its getter and setter. */
    public Toggle(String key, class_2561 label, BooleanSupplier get, Consumer<Boolean> set) {
      super(key, label);
      this.get = get;
      this.set = set;
    }

    @Override
    public boolean changed() {
      // The Boolean is unboxed here, so this compares values, not references.
      return fallback != null && fallback != get.getAsBoolean();
    }

    @Override
    public void reset() {
      if (fallback != null) set.accept(fallback);
    }

    @Override
    void setDefault(Object value) {
      // A value of any other type is ignored and the previous default is kept.
      if (value instanceof Boolean b) fallback = b;
    }
  }

  /** A ranged draggable value; comparison uses the step so float noise can't flag a change. */
  @Environment(EnvType.CLIENT)
  public static final class Slider extends Setting {

    public final double min;
    public final double max;
    public final double step;
    public final DoubleSupplier get;
    public final DoubleConsumer set;

    /** Appended after the live value, e.g. "%" or " blocks". */
    public String suffix = "";

    Double fallback;

    /** Creates a slider; min and max are swapped when given in reverse order. */
    public Slider(
        String key,
        class_2561 label,
        double min,
        double max,
        double step,
        DoubleSupplier get,
        DoubleConsumer set) {
      super(key, label);
      // The two bounds are swapped if needed so that min is never above max. The step is stored
      // unchecked.
      this.min = Math.min(min, max);
      this.max = Math.max(min, max);
      this.step = step;
      this.get = get;
      this.set = set;
    }

    @Override
    public boolean changed() {
      // The tolerance is a quarter step, with a floor of 1e-6. With step 0.5, a default of 1.0
      // against a live 1.1 differs by 0.1, which is within 0.125, so the row counts as unchanged.
      return fallback != null && Math.abs(fallback - get.getAsDouble()) > Math.max(1e-6, step * 0.25);
    }

    @Override
    public void reset() {
      if (fallback != null) set.accept(fallback);
    }

    @Override
    void setDefault(Object value) {
      // Any Number is accepted, so an Integer default works for a double slider.
      if (value instanceof Number n) fallback = n.doubleValue();
    }
  }

  /** A free-text string setting. */
  @Environment(EnvType.CLIENT)
  public static final class Text extends Setting {

    public final Supplier<String> get;
    public final Consumer<String> set;

    /** Maximum length of the text. */
    public int maxLength = 256;

    String fallback;

    /** Creates a text setting from live string accessors. */
    public Text(String key, class_2561 label, Supplier<String> get, Consumer<String> set) {
      super(key, label);
      this.get = get;
      this.set = set;
    }

    @Override
    public boolean changed() {
      // A null live value counts as changed from a non-null default.
      return fallback != null && !Objects.equals(fallback, get.get());
    }

    @Override
    public void reset() {
      if (fallback != null) set.accept(fallback);
    }

    @Override
    void setDefault(Object value) {
      if (value instanceof String s) fallback = s;
    }
  }

  /** An enum-like choice with a live index getter and an absolute index setter. */
  @Environment(EnvType.CLIENT)
  public static final class Cycle extends Setting {

    /** Choice labels; indices are what the getter/consumer see. */
    public final List<class_2561> choices;

    public final IntSupplier get;
    public final IntConsumer set;
    Integer fallback;

    /** Creates a selector from indexed choices. */
    public Cycle(
        String key, class_2561 label, List<class_2561> choices, IntSupplier get, IntConsumer set) {
      super(key, label);
      // The immutable copy keeps later edits to the caller's list from shifting the indices. A
      // null list or a null element throws.
      this.choices = List.copyOf(choices);
      this.get = get;
      this.set = set;
    }

    /** Current index wrapped into the choice list; 0 when there are no choices. */
    public int index() {
      // floorMod wraps stray indices into range. With 3 choices, -1 becomes 2 and 4 becomes 1.
      return choices.isEmpty() ? 0 : Math.floorMod(get.getAsInt(), choices.size());
    }

    @Override
    public boolean changed() {
      // The default is wrapped the same way, so a default of 5 with 3 choices matches index 2.
      // With no choices, the row never reports a change.
      return fallback != null
          && !choices.isEmpty()
          && Math.floorMod(fallback, choices.size()) != index();
    }

    @Override
    public void reset() {
      // The stored default is passed to the setter without wrapping.
      if (fallback != null) set.accept(fallback);
    }

    @Override
    void setDefault(Object value) {
      // A fractional number is truncated by intValue.
      if (value instanceof Number n) fallback = n.intValue();
    }
  }

  /** An ARGB colour setting. */
  @Environment(EnvType.CLIENT)
  public static final class Color extends Setting {

    public final IntSupplier get;
    public final IntConsumer set;

    /** Whether the alpha channel is part of the value. */
    public boolean alpha;

    Integer fallback;

    /** Creates a colour setting over live ARGB values. */
    public Color(String key, class_2561 label, IntSupplier get, IntConsumer set) {
      super(key, label);
      this.get = get;
      this.set = set;
    }

    @Override
    public boolean changed() {
      if (fallback == null) return false;
      // Without alpha, the top byte is ignored, so 0x80FF0000 and 0xFFFF0000 compare equal.
      int mask = alpha ? 0xFFFFFFFF : 0x00FFFFFF;
      return (fallback & mask) != (get.getAsInt() & mask);
    }

    @Override
    public void reset() {
      // The whole stored value, alpha byte included, is written back.
      if (fallback != null) set.accept(fallback);
    }

    @Override
    void setDefault(Object value) {
      if (value instanceof Number n) fallback = n.intValue();
    }
  }

  /** A button-only row, e.g. "Reset stats". */
  @Environment(EnvType.CLIENT)
  public static final class Action extends Setting {

    public final Runnable run;

    /** Button label; empty by default. */
    public class_2561 button = class_2561.method_43473();

    /** Binds a button action to the visible panel row. */
    public Action(String key, class_2561 label, Runnable run) {
      super(key, label);
      this.run = run;
    }
  }

  /** A non-interactive section divider. */
  @Environment(EnvType.CLIENT)
  public static final class Header extends Setting {

    /** Creates a visual section divider. */
    public Header(String key, class_2561 label) {
      super(key, label);
    }
  }

  /** Read-only live info, e.g. a version string or a counter. */
  @Environment(EnvType.CLIENT)
  public static final class Info extends Setting {

    public final Supplier<class_2561> value;

    /** Creates a live read-only status row. */
    public Info(String key, class_2561 label, Supplier<class_2561> value) {
      super(key, label);
      this.value = value;
    }
  }

  /** A rebind cell over a Minecraft key mapping, using Minecraft's own collision check and persistence. */
  @Environment(EnvType.CLIENT)
  public static final class Key extends Setting {

    public final class_304 mapping;

    /** Binds a cell to a Minecraft key mapping. */
    public Key(class_304 mapping) {
      // Both the key and the label come from the mapping's translation key.
      super(mapping.method_1431(), class_2561.method_43471(mapping.method_1431()));
      this.mapping = mapping;
    }

    @Override
    public boolean changed() {
      // This defers to the mapping itself. setDefault is not overridden, so no default is kept
      // here.
      return !mapping.method_1427();
    }

    /**
     * Reset goes through set, so the refresh and the save happen as for any other change.
     */
    @Override
    public void reset() {
      set(mapping.method_1429());
    }

    /** Applies a key, refreshes the key lookup and saves the options. */
    public void set(class_3675.class_306 key) {
      mapping.method_1422(key);
      // This runs after the key is applied, so the refresh sees the new key.
      class_304.method_1426();
      class_310 minecraft = class_310.method_1551();
      // The save is skipped while the options are not loaded.
      if (minecraft.field_1690 != null) minecraft.field_1690.method_1640();
    }

    /** Clears the mapping through the same persistence path as other changes. */
    public void unbind() {
      set(class_3675.field_16237);
    }

    /** True when another mapping currently owns the same non-unbound key. */
    public boolean conflicts() {
      class_310 minecraft = class_310.method_1551();
      if (mapping.method_1415() || minecraft.field_1690 == null) return false;
      for (class_304 other : minecraft.field_1690.field_1839) {
        // The identity check skips this mapping itself, since it would otherwise always match.
        if (other != mapping && other.method_1435(mapping)) return true;
      }
      return false;
    }
  }
}
