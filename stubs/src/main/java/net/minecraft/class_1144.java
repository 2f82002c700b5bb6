// Stand-in for Minecraft's sound manager (class_1144): playing a sound prints it.
package net.minecraft;

import java.util.Locale;

public class class_1144 {
    public void method_4873(class_1109 sound) {
        System.out.println(String.format(Locale.ROOT, "sound %s pitch=%.2f volume=%.2f", sound.id, sound.pitch, sound.volume));
    }
}
