package dev.drarilix.lib.api.hud;

import dev.drarilix.lib.api.GoblinMod;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * One movable, scalable piece of the HUD, registered through {@link GoblinHud#element}.
 *
 * <p>The place is an anchor, a fraction of the free space on each axis, plus an offset in GUI
 * pixels: (0, 0, 4, 4) sits 4 px from the top-left corner, (0.5, 1, 0, -62) is centred 62 px
 * above the bottom. A moved element keeps its offset from the anchor when the window changes size.
 */
@Environment(EnvType.CLIENT)
public final class HudElement {

    /** Draws the element from 0,0 at scale 1; preview is true inside the HUD editor. */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface Renderer {
        void render(class_332 graphics, boolean preview);
    }

    private final String id;
    private final String modId;
    private final class_2561 title;
    private final IntSupplier width;
    private final IntSupplier height;
    private final float anchorX;
    private final float anchorY;
    private final int defaultX;
    private final int defaultY;
    private final float minScale;
    private final float maxScale;
    private final BooleanSupplier visibleWhen;
    private final Renderer renderer;

    private int offsetX;
    private int offsetY;
    private float scale;
    private boolean enabled = true;

    HudElement(GoblinHud.Builder builder) {
        this.id = builder.modId + ":" + builder.name;
        this.modId = builder.modId;
        this.title = builder.title;
        this.width = builder.width;
        this.height = builder.height;
        this.anchorX = builder.anchorX;
        this.anchorY = builder.anchorY;
        this.defaultX = builder.offsetX;
        this.defaultY = builder.offsetY;
        // The range is ordered, so a reversed one still holds the scale.
        this.minScale = Math.min(builder.minScale, builder.maxScale);
        this.maxScale = Math.max(builder.minScale, builder.maxScale);
        this.visibleWhen = builder.visibleWhen;
        this.renderer = builder.renderer;
        reset();
    }

    public String id() {
        return id;
    }

    public String modId() {
        return modId;
    }

    /** The owning mod's page name, else the loaded mod's name, else its id. */
    public class_2561 modName() {
        GoblinMod page = GoblinMod.get(modId);
        if (page != null) {
            return page.name();
        }
        return class_2561.method_43470(FabricLoader.getInstance().getModContainer(modId)
                .map(container -> container.getMetadata().getName()).orElse(modId));
    }

    public class_2561 title() {
        return title;
    }

    public int x() {
        return anchor(anchorX, screenWidth() - width()) + offsetX;
    }

    public int y() {
        return anchor(anchorY, screenHeight() - height()) + offsetY;
    }

    /** The size suppliers times the scale. */
    public int width() {
        return Math.round(width.getAsInt() * scale);
    }

    public int height() {
        return Math.round(height.getAsInt() * scale);
    }

    public float scale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minScale, Math.min(maxScale, scale));
    }

    public float minScale() {
        return minScale;
    }

    public float maxScale() {
        return maxScale;
    }

    /** Scale 1, held within the element's range. */
    public float defaultScale() {
        return Math.max(minScale, Math.min(maxScale, 1f));
    }

    /** Places the top-left corner at x, y, kept as an offset from the anchor. */
    public void moveTo(int x, int y) {
        offsetX = x - anchor(anchorX, screenWidth() - width());
        offsetY = y - anchor(anchorY, screenHeight() - height());
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Back to the registered place and scale, switched on. */
    public void reset() {
        offsetX = defaultX;
        offsetY = defaultY;
        scale = defaultScale();
        enabled = true;
    }

    /** Draws through the renderer at the element's place and scale, unless visibleWhen says no. */
    public void render(class_332 graphics, boolean preview) {
        if (!visible()) {
            return;
        }
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x(), y());
        graphics.method_51448().scale(scale, scale);
        renderer.render(graphics, preview);
        graphics.method_51448().popMatrix();
    }

    boolean visible() {
        return visibleWhen == null || visibleWhen.getAsBoolean();
    }

    int offsetX() {
        return offsetX;
    }

    int offsetY() {
        return offsetY;
    }

    void place(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    private static int anchor(float fraction, int free) {
        return Math.round(fraction * free);
    }

    private static class_1041 window() {
        return class_310.method_1551().method_22683();
    }

    private static int screenWidth() {
        return window().method_4486();
    }

    private static int screenHeight() {
        return window().method_4502();
    }
}
