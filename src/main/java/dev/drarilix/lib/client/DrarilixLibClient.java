/*
 * Client entry point that plugs the library into the game at startup. It builds the library's own
 * options page, registers two key binds, adds the HUD and toast layers before the chat layer, and
 * hooks a per-tick handler and a quit handler. registerPage runs first because it hands the shared
 * "g0blinlib" config to HealthHud and Indicators before anything reads it. The tick handler alone
 * uses flushTimer and lastLevel, which drive the periodic save and the indicator reset on world
 * change. Every theme edit from the page goes through paint, which changes the saved Theme and
 * then calls saveLater.
 */
package dev.drarilix.lib.client;

import dev.drarilix.lib.api.GoblinMod;
import dev.drarilix.lib.api.GoblinToast;
import dev.drarilix.lib.api.GoblinUi;
import dev.drarilix.lib.api.StoredConfig;
import dev.drarilix.lib.api.Theme;
import dev.drarilix.lib.api.hud.GoblinHud;
import dev.drarilix.lib.api.hud.HudElement;
import dev.drarilix.lib.ui.ConfigsPage;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * This is the ClientModInitializer the loader calls once when the client starts; all of its state
 * is static, so nothing depends on keeping the instance.
 */
@Environment(EnvType.CLIENT)
public final class DrarilixLibClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // This call comes before the layers are attached below, so the health element is already
        // registered with GoblinHud before the HUD layer can render anything.
        registerPage();

        // Own keybind category for the library's bindings.
        class_304.class_11900 category = class_304.class_11900.method_74698(
                class_2960.method_60655("g0blinlib", "main"));
        // The bind defaults to F8 and is stored in the public static openMenu field rather than a
        // local, because code outside this method reads it.
        openMenu = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.g0blinlib.open", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F8, category));
        // Unlike openMenu, this bind is a local captured by the tick lambda, since only that
        // handler ever reads it.
        class_304 openHud = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.g0blinlib.hud", class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), category));

        // Both layers are attached before the vanilla chat element, so chat is drawn after them;
        // the HUD layer renders through GoblinHud.renderLayer and the toasts through
        // GoblinToast.render.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                class_2960.method_60655("g0blinlib", "hud"), GoblinHud::renderLayer);
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                class_2960.method_60655("g0blinlib", "toasts"), GoblinToast::render);

        // The handler runs at the end of every client tick, in a fixed order: key presses first,
        // then GoblinHud.tick, then the world check, then the save timer.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop takes every press the bind has queued. Each pass closes a library
            // screen if one is open and opens the hub only when no screen is showing. Any other
            // screen is left alone.
            while (openMenu.method_1436()) {
                // A library screen is closed through its own close method rather than replaced, so
                // the same press toggles the hub shut when pressed again.
                if (GoblinUi.isOpen(client.field_1755)) {
                    client.field_1755.method_25419();
                } else if (client.field_1755 == null) {
                    client.method_1507(GoblinUi.hub(null));
                }
            }
            while (openHud.method_1436()) {
                // Only opens when no other screen is showing.
                if (client.field_1755 == null) client.method_1507(GoblinUi.hudEditor(null));
            }
            // GoblinHud.tick runs once per tick after the presses are handled, whether or not a
            // screen is open.
            GoblinHud.tick();
            // Indicators start fresh whenever the world changes.
            if (client.field_1687 != lastLevel) {
                // lastLevel starts as null, so the first tick inside a world also counts as a
                // change and resets the indicators, and leaving a world (the field going back to
                // null) resets them again.
                lastLevel = client.field_1687;
                Indicators.reset();
            }
            // The counter climbs by one each tick: ticks 1 to 39 do nothing, and tick 40 saves and
            // sets it back to 0, which at 20 ticks a second is one save every two seconds.
            if (++flushTimer >= 40) { // debounced save, every 40 ticks (~2s)
                flushTimer = 0;
                // Theme edits made through paint only call saveLater, and Theme.flush is called
                // here on the same timer as the config flush and again on quit.
                StoredConfig.flushAll();
                Theme.flush();
            }
        });
        // Every save hook runs on quit.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // On quit the order is configs, then theme, then the HUD layout, then each registered
            // mod's own save, so edits made since the last 40-tick save are still written.
            StoredConfig.flushAll();
            Theme.flush();
            GoblinHud.save();
            for (GoblinMod mod : GoblinMod.all()) mod.save();
        });
    }

    /**
     * The open-menu bind; the library's screens close themselves on it, since binds are not
     * pressed while a screen is open.
     */
    public static class_304 openMenu;
    /**
     * Counts the ticks since the last periodic save; only the tick handler touches it, and it
     * never stays above 40.
     */
    private static int flushTimer;
    /**
     * Holds the world seen on the previous tick as a plain Object, since it is only compared by
     * reference to spot a change.
     */
    private static Object lastLevel;

    /**
     * Builds the library's own GoblinMod entry: four categories (library, look, health,
     * indicators) and a custom configs page, backed by the one shared StoredConfig or by the
     * Theme.
     */
    private static void registerPage() {
        // This one local is passed to HealthHud, to Indicators and to the config-backed toggles
        // below, so all of them read and write the same config object.
        StoredConfig cfg = StoredConfig.get("g0blinlib");
        // These register calls must come before the page is built, because the health category
        // points at HealthHud::options, which reads the store set here.
        HealthHud.register(cfg);
        Indicators.register(cfg);
        // Each option call is followed by the modifiers that belong to it (tip, defaultValue,
        // suffix, enabledWhen, button), so a row has to be moved together with its modifiers.
        GoblinMod.create("g0blinlib", class_2561.method_43471("g0blinlib.name"))
                .onSave(() -> {
                    StoredConfig.flushAll();
                    Theme.flush();
                })
                .category(
                        class_2561.method_43471("g0blinlib.category.library"),
                        options -> options
                                .toggle(
                                        cfg,
                                        "toasts",
                                        class_2561.method_43471("g0blinlib.option.toasts"),
                                        true)
                                .tip(class_2561.method_43471("g0blinlib.option.toasts.tip"))
                                .toggle(
                                        "sounds",
                                        class_2561.method_43471("g0blinlib.option.sounds"),
                                        () -> Theme.get().sounds,
                                        v -> paint(t -> t.sounds = v))
                                .defaultValue(true)
                                .tip(class_2561.method_43471("g0blinlib.option.sounds.tip"))
                                .toggle(
                                        "blur",
                                        class_2561.method_43471("g0blinlib.option.blur"),
                                        () -> Theme.get().blur,
                                        v -> paint(t -> t.blur = v))
                                .defaultValue(true)
                                .tip(class_2561.method_43471("g0blinlib.option.blur.tip"))
                                .header(class_2561.method_43471("g0blinlib.hud.title"))
                                .hudEditor(class_2561.method_43471("g0blinlib.hud.open"))
                                .tip(class_2561.method_43471("g0blinlib.hud.open.tip"))
                                .action(
                                        class_2561.method_43471("g0blinlib.hud.reset_everything"),
                                        () -> {
                                            // Every registered HUD element is reset, and the
                                            // layout is saved right away rather than on the next
                                            // quit; the confirmation toast then uses the default
                                            // colour.
                                            for (HudElement el : GoblinHud.elements()) el.reset();
                                            GoblinHud.save();
                                            GoblinToast.show(class_2561.method_43471(
                                                    "g0blinlib.hud.reset_done"));
                                        })
                                .button(class_2561.method_43471("g0blinlib.reset"))
                                .header(class_2561.method_43471("g0blinlib.category.data"))
                                .action(
                                        class_2561.method_43471("g0blinlib.save_all"),
                                        () -> {
                                            // Each mod's own save runs first, then the configs and
                                            // the HUD layout are written at once; the toast is
                                            // shown in the theme's success colour.
                                            for (GoblinMod mod : GoblinMod.all()) {
                                                mod.save();
                                            }
                                            StoredConfig.flushAll();
                                            GoblinHud.save();
                                            GoblinToast.show(
                                                    class_2561.method_43471(
                                                            "g0blinlib.saved_all"),
                                                    Theme.get().success);
                                        })
                                .button(class_2561.method_43471("g0blinlib.save")))
                .category(
                        class_2561.method_43471("g0blinlib.category.look"),
                        options -> options
                                .cycle(
                                        "design",
                                        class_2561.method_43471("g0blinlib.option.design"),
                                        List.of(
                                                class_2561.method_43471("g0blinlib.option.design.modern"),
                                                class_2561.method_43471("g0blinlib.option.design.classic")),
                                        () -> Theme.saved().classic ? 1 : 0,
                                        v -> paint(t -> t.classic = v == 1))
                                .defaultValue(0)
                                .tip(class_2561.method_43471("g0blinlib.option.design.tip"))
                                .cycle(
                                        "mode",
                                        class_2561.method_43471("g0blinlib.option.mode"),
                                        List.of(
                                                class_2561.method_43471("g0blinlib.option.mode.dark"),
                                                class_2561.method_43471("g0blinlib.option.mode.light")),
                                        () -> Theme.saved().dark ? 0 : 1,
                                        v -> paint(t -> t.preset(v == 0)))
                                .defaultValue(0)
                                .enabledWhen(() -> !Theme.isClassic())
                                .color(
                                        "accent",
                                        class_2561.method_43471("g0blinlib.option.accent"),
                                        () -> Theme.saved().accent,
                                        v -> paint(t -> t.setAccent(v)))
                                .defaultValue(0xFF4C9EFF)
                                .tip(class_2561.method_43471("g0blinlib.option.accent.tip"))
                                // Background: toggled by a checkbox, with its opacity and image
                                // choice below.
                                .toggle(
                                        cfg,
                                        "bg_image",
                                        class_2561.method_43471("g0blinlib.option.bg_image"),
                                        true)
                                .tip(class_2561.method_43471("g0blinlib.option.bg_image.tip"))
                                .integer(
                                        cfg,
                                        "bg_image_alpha",
                                        class_2561.method_43471(
                                                "g0blinlib.option.bg_image_alpha"),
                                        10,
                                        100,
                                        45)
                                .suffix("%")
                                .info(
                                        class_2561.method_43471("g0blinlib.bg.current"),
                                        Background::chosenName)
                                .action(
                                        class_2561.method_43471("g0blinlib.bg.next"),
                                        Background::next)
                                .button(
                                        class_2561.method_43471(
                                                "g0blinlib.bg.next.button"))
                                .tip(
                                        class_2561.method_43471(
                                                "g0blinlib.bg.next.tip"))
                                .action(
                                        class_2561.method_43471("g0blinlib.bg.folder"),
                                        () ->
                                                class_156.method_668()
                                                        .method_670(
                                                                Background.folder()
                                                                        .toUri()
                                                                        .toString()))
                                .button(
                                        class_2561.method_43471(
                                                "g0blinlib.bg.folder.button"))
                                .action(
                                        class_2561.method_43471("g0blinlib.bg.reset"),
                                        () -> Background.choose(""))
                                .button(class_2561.method_43471("g0blinlib.reset"))
                                // Colors
                                .header(class_2561.method_43471("g0blinlib.category.colors"))
                                .color(
                                        "panel",
                                        class_2561.method_43471("g0blinlib.option.panel"),
                                        () -> Theme.saved().panel,
                                        v -> paint(t -> t.panel = v | 0xFF000000))
                                .enabledWhen(() -> !Theme.isClassic())
                                .color(
                                        "sidebar",
                                        class_2561.method_43471("g0blinlib.option.sidebar"),
                                        () -> Theme.saved().sidebar,
                                        v -> paint(t -> t.sidebar = v | 0xFF000000))
                                .enabledWhen(() -> !Theme.isClassic())
                                .color(
                                        "row",
                                        class_2561.method_43471("g0blinlib.option.fields"),
                                        () -> Theme.saved().row,
                                        v -> paint(t -> t.row = v | 0xFF000000))
                                .enabledWhen(() -> !Theme.isClassic())
                                .color(
                                        "ink",
                                        class_2561.method_43471("g0blinlib.option.ink"),
                                        () -> Theme.saved().ink,
                                        v -> paint(t -> t.ink = v | 0xFF000000))
                                .enabledWhen(() -> !Theme.isClassic())
                                .color(
                                        "muted",
                                        class_2561.method_43471("g0blinlib.option.muted"),
                                        () -> Theme.saved().muted,
                                        v -> paint(t -> t.muted = v | 0xFF000000))
                                .enabledWhen(() -> !Theme.isClassic())
                                // Shape
                                .header(class_2561.method_43471("g0blinlib.category.shape"))
                                .slider(
                                        "alpha",
                                        class_2561.method_43471("g0blinlib.option.alpha"),
                                        0.50,
                                        1.0,
                                        0.01,
                                        () -> Theme.saved().panelAlpha,
                                        v -> paint(t -> t.panelAlpha = (float) v))
                                .defaultValue(0.94)
                                .slider(
                                        "corner",
                                        class_2561.method_43471("g0blinlib.option.corner"),
                                        0.0,
                                        20.0,
                                        1.0,
                                        () -> Theme.saved().corner,
                                        v -> paint(t -> t.corner = (float) v))
                                .defaultValue(12)
                                .suffix(" px")
                                .enabledWhen(() -> !Theme.isClassic())
                                .slider(
                                        "speed",
                                        class_2561.method_43471("g0blinlib.option.speed"),
                                        0.10,
                                        1.0,
                                        0.05,
                                        () -> Theme.saved().speed,
                                        v -> paint(t -> t.speed = (float) v))
                                .defaultValue(0.35)
                                .tip(class_2561.method_43471("g0blinlib.option.speed.tip"))
                                .action(
                                        class_2561.method_43471("g0blinlib.option.reset_theme"),
                                        () -> {
                                            // The dark or light choice is read before the edit, so
                                            // the reset keeps the current mode and rebuilds the
                                            // colours from that preset. It then puts the accent,
                                            // opacity, corner and speed back to the same values
                                            // the rows above use as defaults (0xFF4C9EFF, 0.94,
                                            // 12, 0.35).
                                            boolean dark = Theme.saved().dark;
                                            paint(t -> {
                                                t.preset(dark);
                                                t.setAccent(0xFF4C9EFF);
                                                t.panelAlpha = 0.94f;
                                                t.corner = 12f;
                                                t.speed = 0.35f;
                                            });
                                        })
                                .button(class_2561.method_43471("g0blinlib.reset")))
                .category(
                        class_2561.method_43471("g0blinlib.category.health"), HealthHud::options)
                .category(
                        class_2561.method_43471("g0blinlib.category.indicators"),
                        Indicators::options)
                .page(
                        class_2561.method_43471("g0blinlib.category.configs"),
                        ConfigsPage::new)
                .register();
    }

    /**
     * This helper is shared by every theme row: it changes Theme.saved() in place through the
     * given edit, which is the same object the look rows read their current values from, and then
     * calls saveLater.
     */
    private static void paint(Consumer<Theme> edit) {
        Theme t = Theme.saved();
        edit.accept(t);
        t.saveLater();
    }
}
