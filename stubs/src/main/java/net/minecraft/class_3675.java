// Stand-in for Minecraft's input utilities (class_3675): key types, keys with readable names, and held-key checks.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_3675 {
    /** The unknown key (code -1), meaning "not bound". */
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    private class_3675() {
    }

    /**
     * Looks the key up in a set of held keys kept on the window object, where Minecraft asks GLFW
     * for the key's state on the window handle.
     */
    public static boolean method_15987(class_1041 window, int key) {
        return window.heldKeys().contains(key);
    }

    /**
     * Only keyboard and mouse types exist here; Minecraft also has a scan-code type.
     */
    public enum class_307 {
        /** Keyboard keys (GLFW key codes). */
        field_1668,
        /** Mouse buttons (0 left, 1 right, 2 middle...). */
        field_1672;

        private final Map<Integer, class_306> keys = new ConcurrentHashMap<>();

        /** The one key of this type with the code. */
        public class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c));
        }
    }

    public static final class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public static class_306 keysym(int code) {
            return class_307.field_1668.method_1447(code);
        }

        public int method_1444() {
            return code;
        }

        /** A readable name: "F8", "A", "Left Shift", "Mouse 1", "Not bound". */
        @Override
        public String toString() {
            // English names are built here, where Minecraft's key returns its translation key,
            // such as key.keyboard.a.
            if (code == -1) {
                return "Not bound";
            }
            if (type == class_307.field_1672) {
                return "Mouse " + (code + 1);
            }
            if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') {
                return String.valueOf((char) code);
            }
            if (code >= 290 && code <= 314) {
                return "F" + (code - 289);
            }
            if (code >= 320 && code <= 329) {
                return "Keypad " + (code - 320);
            }
            return switch (code) {
                case 32 -> "Space";
                case 39 -> "'";
                case 44 -> ",";
                case 45 -> "-";
                case 46 -> ".";
                case 47 -> "/";
                case 59 -> ";";
                case 61 -> "=";
                case 91 -> "[";
                case 92 -> "\\";
                case 93 -> "]";
                case 96 -> "`";
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 258 -> "Tab";
                case 259 -> "Backspace";
                case 260 -> "Insert";
                case 261 -> "Delete";
                case 262 -> "Right Arrow";
                case 263 -> "Left Arrow";
                case 264 -> "Down Arrow";
                case 265 -> "Up Arrow";
                case 266 -> "Page Up";
                case 267 -> "Page Down";
                case 268 -> "Home";
                case 269 -> "End";
                case 280 -> "Caps Lock";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                case 342 -> "Left Alt";
                case 344 -> "Right Shift";
                case 345 -> "Right Control";
                case 346 -> "Right Alt";
                default -> "Key " + code;
            };
        }
    }
}
