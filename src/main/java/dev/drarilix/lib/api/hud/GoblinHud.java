package dev.drarilix.lib.api.hud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.drarilix.lib.api.StoredConfig;
import dev.drarilix.lib.ui.HudEditorScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_9779;

/**
 * HUD elements from any mod: GoblinHud.element(modId, name, title)...register(). Each element's
 * place, scale and on/off are kept in the "g0blinlib_hud" store as "<id>.x", "<id>.y", "<id>.scale"
 * and "<id>.enabled", and read back when it registers.
 */
@Environment(EnvType.CLIENT)
public final class GoblinHud {

    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private static HudElement dragging;
    private static int grabX;
    private static int grabY;

    private GoblinHud() {}

    public static Builder element(String modId, String name, class_2561 title) {
        return new Builder(modId, name, title);
    }

    /** All registered elements, in registration order. */
    public static synchronized List<HudElement> elements() {
        return new ArrayList<>(ELEMENTS);
    }

    public static synchronized List<HudElement> elements(String modId) {
        List<HudElement> own = new ArrayList<>();
        for (HudElement element : ELEMENTS) {
            if (element.modId().equals(modId)) {
                own.add(element);
            }
        }
        return own;
    }

    public static synchronized HudElement get(String id) {
        for (HudElement element : ELEMENTS) {
            if (element.id().equals(id)) {
                return element;
            }
        }
        return null;
    }

    public static boolean hasElements(String modId) {
        return !elements(modId).isEmpty();
    }

    /** The whole layout: id to {x, y, scale, enabled}, x and y being offsets from the anchor. */
    public static synchronized JsonObject snapshot() {
        JsonObject out = new JsonObject();
        for (HudElement element : ELEMENTS) {
            JsonObject entry = new JsonObject();
            entry.addProperty("x", element.offsetX());
            entry.addProperty("y", element.offsetY());
            entry.addProperty("scale", element.scale());
            entry.addProperty("enabled", element.enabled());
            out.add(element.id(), entry);
        }
        return out;
    }

    /** Puts back a layout from snapshot(); elements it does not name keep theirs. */
    public static synchronized void restore(JsonObject snapshot) {
        for (HudElement element : ELEMENTS) {
            apply(element, snapshot);
        }
    }

    /**
     * Writes the layout now. Keys of elements not registered in this session stay in the store, so
     * a mod that is left out once does not lose its layout.
     */
    public static synchronized void save() {
        StoredConfig store = store();
        for (HudElement element : ELEMENTS) {
            store.setInt(element.id() + ".x", element.offsetX());
            store.setInt(element.id() + ".y", element.offsetY());
            store.setDouble(element.id() + ".scale", element.scale());
            store.setBool(element.id() + ".enabled", element.enabled());
        }
        store.save();
    }

    /** The HUD layer: every enabled element, except while the HUD editor draws them itself. */
    public static void renderLayer(class_332 graphics, class_9779 tick) {
        if (editorOpen()) {
            return;
        }
        for (HudElement element : elements()) {
            if (element.enabled()) {
                element.render(graphics, false);
            }
        }
    }

    public static boolean editorOpen() {
        class_310 minecraft = class_310.method_1551();
        return minecraft != null && minecraft.field_1755 instanceof HudEditorScreen;
    }

    public static class_437 editor(class_437 parent, String modId, String focusId) {
        return new HudEditorScreen(parent, modId, focusId);
    }

    /** Per-tick work: a chat drag ends once the chat screen is gone. Saves nothing. */
    public static void tick() {
        if (dragging != null && !(class_310.method_1551().field_1755 instanceof class_408)) {
            dragging = null;
        }
    }

    /** Starts dragging the topmost shown element under the pointer; false when there is none. */
    public static synchronized boolean chatPress(double x, double y) {
        for (int i = ELEMENTS.size() - 1; i >= 0; i--) {
            HudElement element = ELEMENTS.get(i);
            if (element.enabled() && element.visible()
                    && x >= element.x() && y >= element.y()
                    && x < element.x() + element.width() && y < element.y() + element.height()) {
                dragging = element;
                // The grabbed point stays under the pointer while it moves.
                grabX = (int) Math.round(x) - element.x();
                grabY = (int) Math.round(y) - element.y();
                return true;
            }
        }
        return false;
    }

    public static void chatMove(double x, double y) {
        HudElement element = dragging;
        if (element != null) {
            element.moveTo((int) Math.round(x) - grabX, (int) Math.round(y) - grabY);
        }
    }

    public static boolean chatDragging() {
        return dragging != null;
    }

    public static void chatRelease() {
        dragging = null;
        save();
    }

    private static synchronized void add(HudElement element) {
        // A re-registered id replaces the earlier element.
        ELEMENTS.removeIf(old -> old.id().equals(element.id()));
        ELEMENTS.add(element);
        StoredConfig store = store();
        String id = element.id();
        element.place(store.getInt(id + ".x", element.offsetX()), store.getInt(id + ".y", element.offsetY()));
        element.setScale((float) store.getDouble(id + ".scale", element.scale()));
        element.setEnabled(store.getBool(id + ".enabled", element.enabled()));
    }

    private static void apply(HudElement element, JsonObject from) {
        JsonElement value = from.get(element.id());
        if (value == null || !value.isJsonObject()) {
            return;
        }
        JsonObject entry = value.getAsJsonObject();
        element.place(entry.get("x").getAsInt(), entry.get("y").getAsInt());
        element.setScale(entry.get("scale").getAsFloat());
        element.setEnabled(entry.get("enabled").getAsBoolean());
    }

    private static StoredConfig store() {
        return StoredConfig.get("g0blinlib_hud");
    }

    @Environment(EnvType.CLIENT)
    public static final class Builder {

        final String modId;
        final String name;
        final class_2561 title;
        IntSupplier width = () -> 0;
        IntSupplier height = () -> 0;
        float anchorX;
        float anchorY;
        int offsetX;
        int offsetY;
        float minScale = 0.5f;
        float maxScale = 4f;
        BooleanSupplier visibleWhen;
        HudElement.Renderer renderer = (graphics, preview) -> {};

        private Builder(String modId, String name, class_2561 title) {
            this.modId = modId;
            this.name = name;
            // A null title shows the name.
            this.title = title == null ? class_2561.method_43470(name) : title;
        }

        public Builder size(IntSupplier width, IntSupplier height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder position(float anchorX, float anchorY, int offsetX, int offsetY) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder scaleRange(float min, float max) {
            this.minScale = min;
            this.maxScale = max;
            return this;
        }

        public Builder visibleWhen(BooleanSupplier condition) {
            this.visibleWhen = condition;
            return this;
        }

        public Builder renderer(HudElement.Renderer renderer) {
            this.renderer = renderer;
            return this;
        }

        /** Registers the element, taking its saved layout if there is one. */
        public HudElement register() {
            HudElement element = new HudElement(this);
            add(element);
            return element;
        }
    }
}
