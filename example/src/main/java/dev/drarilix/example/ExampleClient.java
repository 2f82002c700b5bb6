/*
 * Registers an example client mod with the library: a settings page whose options all read and
 * write one StoredConfig, a notes page, a greeting HUD element and two key binds. The greeting's
 * text, style and colour live only in that store. The option getters, the HUD size supplier and
 * the HUD renderer read the store again on each call, so an edited option shows on the next frame.
 * The open bind is polled at the end of each client tick.
 */
package dev.drarilix.example;

import dev.drarilix.lib.DrarilixLib;
import dev.drarilix.lib.api.GoblinMod;
import dev.drarilix.lib.api.GoblinToast;
import dev.drarilix.lib.api.GoblinUi;
import dev.drarilix.lib.api.Page;
import dev.drarilix.lib.api.StoredConfig;
import dev.drarilix.lib.api.hud.GoblinHud;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;

/** An example mod on Drarilix's Lib: a settings page, a custom page, a HUD element and two key binds. */
public final class ExampleClient implements ClientModInitializer {

    static final String ID = "goblin_example";

    /** The greeting's style, offered as a choice. */
    enum Style { PLAIN, LOUD, QUIET }

    @Override
    public void onInitializeClient() {
        // One store serves the options, the HUD lambdas and greeting(); every read passes the same
        // default, so the greeting is "Hello" until another is set.
        StoredConfig store = StoredConfig.get(ID);
        // Both binds are placed in one category built from the mod id.
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655(ID, "main"));
        class_304 wave = KeyBindingHelper.registerKeyBinding(new class_304(
                "key." + ID + ".wave", class_3675.class_307.field_1668, 86, category));
        class_304 open = KeyBindingHelper.registerKeyBinding(new class_304(
                "key." + ID + ".open", class_3675.class_307.field_1668, 79, category));

        GoblinMod.create(ID, class_2561.method_43470("Goblin Example"))
                .description(class_2561.method_43470("Shows what a mod can do with the library."))
                .accent(0x2FBF71)
                .homepage("https://example.org/goblin-example/wiki")
                .onSave(store::save)
                .category(class_2561.method_43470("Greeting"), options -> options
                        .text(store, "greeting", class_2561.method_43470("Greeting"), "Hello")
                        .colorAlpha(store, "color", class_2561.method_43470("Colour"), 0xCC2FBF71)
                        .choice("style", class_2561.method_43470("Style"), Style.class,
                                s -> class_2561.method_43470(s.name().toLowerCase()), () -> style(store),
                                s -> store.setInt("style", s.ordinal()))
                        .enabledWhen(() -> !store.getString("greeting", "Hello").isEmpty())
                        .key(wave)
                        .slider("size", class_2561.method_43470("Size"), 50, 200, 10,
                                () -> store.getDouble("size", 100), v -> store.setDouble("size", v))
                        .suffix("%"))
                .page(class_2561.method_43470("Notes"), NotesPage::new)
                .register();

        GoblinHud.element(ID, "greeting", class_2561.method_43470("Greeting"))
                .size(() -> class_310.method_1551().field_1772.method_1727(greeting(store)), () -> 9)
                .position(1f, 0f, -4, 4)
                .visibleWhen(() -> DrarilixLib.enabled(ID))
                .renderer((graphics, preview) -> graphics.method_51433(
                        class_310.method_1551().field_1772, greeting(store), 0, 0,
                        store.getInt("color", 0xCC2FBF71), true))
                .register();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every press counted since the last tick, opening the page and showing a toast
            // once per press.
            while (open.method_1436()) {
                client.method_1507(GoblinUi.mod(client.field_1755, ID));
                GoblinToast.show(class_2561.method_43470("Goblin Example opened"), 0xFF2FBF71);
            }
        });
    }

    private static String greeting(StoredConfig store) {
        String text = store.getString("greeting", "Hello");
        // With "Hello", LOUD gives "HELLO!" and QUIET gives "hello…".
        return switch (style(store)) {
            case LOUD -> text.toUpperCase() + "!";
            case QUIET -> text.toLowerCase() + "…";
            default -> text;
        };
    }

    private static Style style(StoredConfig store) {
        // floorMod keeps any stored int in range: 5 gives 2 (QUIET), and −1 also gives 2.
        return Style.values()[Math.floorMod(store.getInt("style", 0), Style.values().length)];
    }

    /** A custom page: an edit box added through the host, and a line drawn from what it holds. */
    private static final class NotesPage implements Page {

        private Host host;
        private class_342 box;

        @Override
        public void init(Host host) {
            this.host = host;
            // The box is added through the host, so removed() must hand the same box back; init
            // has to run first, since render and removed use both host and box.
            box = host.add(new class_342(host.font(), 0, 0, 160, 16, class_2561.method_43470("Note")));
            box.method_47404(class_2561.method_43470("Type a note…"));
        }

        @Override
        public void render(class_332 graphics, Rect area, int mouseX, int mouseY, float partialTick) {
            // The box is repositioned every frame from the area, so it follows the page wherever
            // it is laid out.
            box.method_46421(area.x() + 4);
            box.method_46419(area.y() + 4);
            String note = box.method_1882();
            // Drawn 26 px down, below the 16-px box that starts at 4, leaving a 6-px gap.
            graphics.method_51433(host.font(), "Note length: " + note.length(), area.x() + 4, area.y() + 26,
                    0xFFFFFFFF, false);
        }

        @Override
        public void removed() {
            host.remove(box);
        }
    }
}
