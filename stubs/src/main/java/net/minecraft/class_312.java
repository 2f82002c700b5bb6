// Stand-in for Minecraft's mouse handler (class_312): turns pixel-space events into screen clicks, drags, releases and scrolls.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;
    /** Cursor position in window pixels. */
    private double x;
    private double y;
    /** The button held down, or null. */
    private class_11910 held;
    private int lastButton = -1;
    private long lastPress;
    private double lastX;
    private double lastY;

    public class_312(class_310 client) {
        field_1779 = client;
    }

    /** A button event: action 1 press, 0 release. */
    public void method_1601(long window, class_11910 input, int action) {
        class_1041 w = field_1779.method_22683();
        class_437 screen = field_1779.field_1755;
        class_11909 click = new class_11909(method_68879(w), method_68883(w), input);
        if (action == 1) {
            long now = System.currentTimeMillis();
            boolean doubleClick = input.comp_4801() == lastButton && now - lastPress < 250
                    && Math.abs(x - lastX) <= 4 && Math.abs(y - lastY) <= 4;
            lastButton = input.comp_4801();
            lastPress = now;
            lastX = x;
            lastY = y;
            held = input;
            if (screen != null) {
                screen.method_25402(click, doubleClick);
            }
        } else if (action == 0) {
            if (held != null && held.comp_4801() == input.comp_4801()) {
                held = null;
            }
            if (screen != null) {
                screen.method_25406(click);
            }
        }
    }

    /** The cursor moved to (pixelX, pixelY); while a button is held the screen gets a drag in GUI units. */
    public void method_1600(long window, double pixelX, double pixelY) {
        if (pixelX == x && pixelY == y) return; // GLFW reports the cursor only when it moves
        class_1041 w = field_1779.method_22683();
        double dx = (pixelX - x) * w.method_4486() / w.pixelWidth();
        double dy = (pixelY - y) * w.method_4502() / w.pixelHeight();
        x = pixelX;
        y = pixelY;
        class_437 screen = field_1779.field_1755;
        if (held != null && screen != null) {
            screen.method_25403(new class_11909(method_68879(w), method_68883(w), held), dx, dy);
        }
    }

    public void scroll(double horizontal, double vertical) {
        class_1041 w = field_1779.method_22683();
        class_437 screen = field_1779.field_1755;
        if (screen != null) {
            screen.method_25401(method_68879(w), method_68883(w), horizontal, vertical);
        }
    }

    public double method_68879(class_1041 window) {
        return x * window.method_4486() / window.pixelWidth();
    }

    public double method_68883(class_1041 window) {
        return y * window.method_4502() / window.pixelHeight();
    }
}
