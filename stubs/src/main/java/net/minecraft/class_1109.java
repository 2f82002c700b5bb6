// Stand-in for Minecraft's positioned sound instance (class_1109): a sound with pitch and volume.
package net.minecraft;

public final class class_1109 {
    final class_2960 id;
    final float pitch;
    final float volume;

    private class_1109(class_2960 id, float pitch, float volume) {
        this.id = id;
        this.pitch = pitch;
        this.volume = volume;
    }

    /** A non-positional (UI) sound. */
    public static class_1109 method_4757(class_2960 sound, float pitch, float volume) {
        return new class_1109(sound, pitch, volume);
    }
}
