package dev.drarilix.lib.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** Central UI click player; silent when sounds are off in the theme. */
@Environment(EnvType.CLIENT)
public final class UiSound {
  private UiSound() {
  }

  /** Standard interactive-control click. */
  public static void click() {
    play(1.0f, 0.25f);
  }

  /** A softer tick for dense repeated controls. */
  public static void soft() {
    play(1.35f, 0.15f);
  }

  /** Toggle feedback; ON plays at a higher pitch than OFF. */
  public static void toggle(boolean on) {
    play(on ? 1.25f : 0.95f, 0.22f);
  }

  private static void play(float pitch, float volume) {
    // The flag is read through get. Inside the menu, the Classic view carries the saved sounds
    // flag, so the result is the same.
    if (!Theme.get().sounds) return;
    class_310 minecraft = class_310.method_1551();
    // Returns silently while the client or its sound manager is null.
    if (minecraft == null || minecraft.method_1483() == null) return;
    minecraft.method_1483().method_4873(class_1109.method_4757(class_3417.field_15015.comp_349(), pitch, volume));
  }
}
