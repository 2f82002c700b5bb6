// Stand-in for Minecraft's key input (class_11908): key code, scancode, modifiers (1 shift, 2 control).
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
