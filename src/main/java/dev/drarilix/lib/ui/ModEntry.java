package dev.drarilix.lib.ui;

import dev.drarilix.lib.api.GoblinMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.minecraft.class_2561;

/**
 * One mod entry: either a drarilix mod registered via {@link GoblinMod}, or a Fabric mod that
 * depends on g0blinlib but registered no page.
 *
 * @param id          mod id
 * @param name        display name
 * @param page        the {@link GoblinMod}, or {@code null} for a plain library-dependent mod
 * @param version     version string
 * @param description short description
 */
@Environment(EnvType.CLIENT)
public record ModEntry(String id, class_2561 name, GoblinMod page, String version, String description) {
  /**
   * All entries: registered pages first, then mods that depend on g0blinlib without a page,
   * sorted by name.
   */
  public static List<ModEntry> all() {
    List<ModEntry> out = new ArrayList<>();
    for (GoblinMod p : GoblinMod.all()) {
      if (p.id().equals("g0blinlib")) {
        continue; // the library has its own entry, see library()
      }
      // Registered pages keep the order of GoblinMod.all() and are not sorted.
      out.add(new ModEntry(p.id(), p.name(), p, p.version(), p.description().getString()));
    }
    List<ModEntry> external = new ArrayList<>();
    for (ModContainer c : FabricLoader.getInstance().getAllMods()) {
      String id = c.getMetadata().getId();
      // Mods already listed through a page are skipped, so each id appears once.
      if (id.equals("g0blinlib") || contains(out, id)) {
        continue;
      }
      // Mods that provide an id already listed are left out as well.
      if (dependsOnLibrary(c) && !bundles(out, c)) {
        external.add(new ModEntry(id, class_2561.method_43470(c.getMetadata().getName()), null,
            c.getMetadata().getVersion().getFriendlyString(), c.getMetadata().getDescription()));
      }
    }
    // Only the external entries are sorted, by display name and ignoring case.
    external.sort(Comparator.comparing((ModEntry e) -> e.name.getString(), String.CASE_INSENSITIVE_ORDER));
    out.addAll(external);
    return out;
  }

  /**
   * The library's own page as an entry, or {@code null} when it has none.
   */
  public static ModEntry library() {
    GoblinMod p = GoblinMod.get("g0blinlib");
    return p == null ? null : new ModEntry(p.id(), p.name(), p, p.version(), p.description().getString());
  }

  /**
   * Accent colour, or 0 when the mod has no page.
   */
  public int accent() {
    return page == null ? 0 : page.accent();
  }

  private static boolean contains(List<ModEntry> entries, String id) {
    for (ModEntry e : entries) {
      if (e.id.equals(id)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when {@code container} provides a mod id that is already listed, so listing it separately
   * would duplicate that mod.
   */
  private static boolean bundles(List<ModEntry> entries, ModContainer container) {
    for (String provided : container.getMetadata().getProvides()) {
      if (contains(entries, provided)) {
        return true;
      }
    }
    return false;
  }

  private static boolean dependsOnLibrary(ModContainer container) {
    for (ModDependency dep : container.getMetadata().getDependencies()) {
      // Only hard dependencies count. Other dependency kinds on g0blinlib do not list a mod.
      if (dep.getKind() == ModDependency.Kind.DEPENDS && "g0blinlib".equals(dep.getModId())) {
        return true;
      }
    }
    return false;
  }
}
