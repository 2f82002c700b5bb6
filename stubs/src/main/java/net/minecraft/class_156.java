// Stand-in for Minecraft's utilities (class_156): the operating system hook, which only prints what it would open.
package net.minecraft;

import java.net.URI;

public final class class_156 {
    private static final class_156 OS = new class_156();

    private class_156() {
    }

    public static class_156 method_668() {
        return OS;
    }

    public void method_670(String target) {
        System.out.println("open " + target);
    }

    public void method_673(URI target) {
        System.out.println("open " + target);
    }
}
