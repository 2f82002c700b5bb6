// Stand-in for Minecraft's single-line edit box (class_342), written for this project's callers.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 implements class_364, class_4068, class_6379 {
    private final class_327 font;
    private int x;
    private int y;
    private int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    /** Index of the first character shown. */
    private int first;
    private boolean focused;
    private boolean bordered = true;
    private boolean shadow = true;
    private int textColor = 0xFFE0E0E0;
    private int uneditableColor = 0xFF707070;
    private class_2561 placeholder;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * No input filter is checked here, whereas Minecraft's edit box keeps the old value when its
     * filter rejects the new one.
     */
    public void method_1852(String value) {
        String clipped = value == null ? "" : value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = clipped.length();
        change(clipped);
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int max) {
        maxLength = max;
        if (text.length() > max) {
            cursor = Math.min(cursor, max);
            change(text.substring(0, max));
        }
    }

    public void method_1863(Consumer<String> changed) {
        listener = changed;
    }

    public void method_47404(class_2561 hint) {
        placeholder = hint;
    }

    public void method_1858(boolean drawsBackground) {
        bordered = drawsBackground;
    }

    /** Whether the text is drawn with a shadow. */
    public void method_71503(boolean textShadow) {
        shadow = textShadow;
    }

    public void method_1868(int color) {
        textColor = color;
    }

    /** Colour used when not editable; this box is always editable, so it is only kept. */
    public void method_1860(int color) {
        uneditableColor = color;
    }

    public void method_46421(int newX) {
        x = newX;
    }

    public void method_46419(int newY) {
        y = newY;
    }

    public void method_25358(int newWidth) {
        width = newWidth;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25365(boolean focus) {
        focused = focus;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (!method_25405(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        focused = true;
        scroll();
        int offset = (int) Math.floor(click.comp_4798()) - textX() + class_327.CELL / 2;
        cursor = Math.min(text.length(), first + font.method_27523(text.substring(first), offset).length());
        return true;
    }

    @Override
    public boolean method_25400(class_11905 character) {
        int cp = character.codepoint();
        if (!focused || cp < 32 || cp == 127) {
            return false;
        }
        String typed = new String(Character.toChars(cp));
        if (text.length() + typed.length() <= maxLength) {
            String next = text.substring(0, cursor) + typed + text.substring(cursor);
            cursor += typed.length();
            change(next);
        }
        return true;
    }

    /**
     * Only Backspace, Delete, the left and right arrows, Home and End are handled, one character
     * at a time; Minecraft's edit box also selects with Shift, jumps by word with Control and
     * handles Control+A, C, V and X, which here return false.
     */
    @Override
    public boolean method_25404(class_11908 key) {
        if (!focused) {
            return false;
        }
        switch (key.comp_4795()) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    cursor--;
                    change(text.substring(0, cursor) + text.substring(cursor + 1));
                }
            }
            case 261 -> { // delete
                if (cursor < text.length()) {
                    change(text.substring(0, cursor) + text.substring(cursor + 1));
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The border is two filled rectangles, where Minecraft draws sprite textures for the box.
        if (bordered) {
            graphics.method_25294(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int tx = textX();
        int ty = bordered ? y + (height - 8) / 2 : y;
        scroll();
        if (text.isEmpty() && !focused && placeholder != null) {
            graphics.method_51439(font, placeholder, tx, ty, textColor, shadow);
        }
        graphics.method_51433(font, font.method_27523(text.substring(first), inner()), tx, ty, textColor, shadow);
        // The cursor is a solid bar drawn on every frame while focused; in Minecraft it blinks.
        if (focused) {
            int cx = tx + font.method_1727(text.substring(first, cursor));
            graphics.method_25294(cx, ty - 1, cx + 1, ty + class_327.LINE, textColor);
        }
    }

    private int textX() {
        return bordered ? x + 4 : x;
    }

    private int inner() {
        return bordered ? width - 8 : width;
    }

    /** Keeps the cursor inside the visible part of the text. */
    private void scroll() {
        cursor = Math.max(0, Math.min(cursor, text.length()));
        first = Math.min(first, cursor);
        while (first < cursor && font.method_1727(text.substring(first, cursor)) > inner()) {
            first++;
        }
        while (first > 0 && font.method_1727(text.substring(first - 1)) <= inner()) {
            first--;
        }
    }

    private void change(String next) {
        if (!next.equals(text)) {
            text = next;
            if (listener != null) {
                listener.accept(next);
            }
        }
    }
}
