// Stand-in for Minecraft's key bind (class_304): a bound key, its default, and a count of presses not yet consumed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private final class_11900 category;
    private class_3675.class_306 boundKey;
    private int presses;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public static List<class_304> all() {
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }

    /** Counts one press of the bound key. */
    public synchronized void press() {
        presses++;
    }

    public class_3675.class_306 boundKey() {
        return boundKey;
    }

    /** Consumes one counted press. */
    public synchronized boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    /** Whether the key event is this bind's key; an unknown key matches nothing. */
    public boolean method_1417(class_11908 event) {
        return event.comp_4795() != -1 && boundKey == class_3675.class_307.field_1668.method_1447(event.comp_4795());
    }

    public String method_1431() {
        return translationKey;
    }

    public boolean method_1427() {
        return boundKey == defaultKey;
    }

    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    public void method_1422(class_3675.class_306 key) {
        boundKey = key;
    }

    /** Refreshes the key-to-bind lookup; binds are matched through boundKey() directly, so nothing is cached. */
    public static void method_1426() {
    }

    public boolean method_1415() {
        return boundKey == class_3675.field_16237;
    }

    public boolean method_1435(class_304 other) {
        return boundKey == other.boundKey;
    }

    public class_2561 method_16007() {
        return class_2561.method_43470(boundKey.toString());
    }

    /** A key bind category, named by an identifier. */
    public static final class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
