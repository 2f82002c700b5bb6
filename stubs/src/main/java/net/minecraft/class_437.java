// Stand-in for Minecraft's screen base class (class_437): children, focus, input routing and a plain background.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    /** Called by the client when the screen is shown or resized. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_37066(class_364 widget) {
        children.remove(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    public class_364 method_25399() {
        return focused;
    }

    public void method_25395(class_364 child) {
        if (focused != null && focused != child) {
            focused.method_25365(false);
        }
        focused = child;
        if (child != null) {
            child.method_25365(true);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        for (class_364 child : List.copyOf(children)) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (field_22787 == null || field_22787.field_1687 == null) {
            method_57728(graphics, partialTick);
        }
        method_57734(graphics);
        // A half-transparent black fill, where Minecraft draws its menu background texture.
        graphics.method_25294(0, 0, field_22789, field_22790, 0x80000000);
    }

    /** The title panorama: here a dark vertical gradient. */
    protected void method_57728(class_332 graphics, float partialTick) {
        graphics.method_25296(0, 0, field_22789, field_22790, 0xFF1C1F2B, 0xFF08090D);
    }

    /** Background blur: nothing to blur in a stand-in. */
    protected void method_57734(class_332 graphics) {
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // A child must report the pointer over it before it gets the click; Minecraft's container
        // handler offers the click to each child in turn without that check.
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25405(click.comp_4798(), click.comp_4799()) && child.method_25402(click, doubleClick)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double dragX, double dragY) {
        // Drags go to the focused child with no check that a drag began, unlike Minecraft's
        // screen, which tracks dragging.
        return focused != null && focused.method_25403(click, dragX, dragY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return focused != null && focused.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Only Escape is handled here; Minecraft's screen also moves focus with Tab and the arrow
        // keys.
        if (key.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(key);
    }

    @Override
    public boolean method_25400(class_11905 character) {
        return focused != null && focused.method_25400(character);
    }

    public void method_29638(List<Path> paths) {
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    public boolean method_25421() {
        return true;
    }
}
