/*
 * Contract for a category that lays out its own widgets. The host calls init with a Host through
 * which the page adds and removes widgets and reaches the font and client, then forwards rendering
 * and input along with the area the page occupies. The input methods return whether the event was
 * handled, and the defaults handle nothing; removed is a hook with no default work.
 */
package dev.drarilix.lib.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_6379;

// A page with real widgets and layout instead of a settings list.
@Environment(EnvType.CLIENT)
public interface Page {

    void init(Host host);

    default void render(class_332 graphics, Rect area, int mouseX, int mouseY, float partialTick) {
    }

    default boolean mouseClicked(class_11909 click, boolean doubled, Rect area) {
        return false;
    }

    default boolean mouseDragged(class_11909 click, double dragX, double dragY, Rect area) {
        return false;
    }

    default boolean mouseReleased(class_11909 click, Rect area) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY,
                                  Rect area) {
        return false;
    }

    default boolean keyPressed(class_11908 event) {
        return false;
    }

    default boolean charTyped(class_11905 event) {
        return false;
    }

    default void removed() {
    }

    @Environment(EnvType.CLIENT)
    interface Host {

        <T extends class_364 & class_4068 & class_6379> T add(T child);

        void remove(class_364 child);

        class_327 font();

        class_310 minecraft();
    }

    @Environment(EnvType.CLIENT)
    record Rect(int x, int y, int w, int h) {

        public int right() {
            return x + w;
        }

        public int bottom() {
            return y + h;
        }

        /**
         * Half-open bounds: with x 10 and w 20, 10 through 29.9 are inside and 30 is not.
         */
        public boolean contains(double mx, double my) {
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }
}
