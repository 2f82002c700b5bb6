// Stand-in for Minecraft's render pipelines (class_10799): the textured GUI pipeline, passed along as a tag.
package net.minecraft;

public final class class_10799 {
    public static final class_10799 field_56883 = new class_10799();

    private class_10799() {
    }
}
