// Stand-in for Minecraft's world-time packet (class_2761): the game time.
package net.minecraft;

public record class_2761(long comp_3219) {
}
