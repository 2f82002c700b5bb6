// Stand-in for Minecraft's client player (class_746): plain mutable state the host sets and the mod reads.
package net.minecraft;

public class class_746 {
    public class_1937 level;
    public float health = 20f;
    public float absorption;
    public float maxHealth = 20f;
    public double x;
    public double y = 64;
    public double z;
    public class_2350 facing = class_2350.NORTH;
    public boolean creative;
    public boolean spectator;

    public class_746(class_1937 level) {
        this.level = level;
    }

    public class_1937 method_73183() {
        return level;
    }

    /**
     * Health here is a plain field; Minecraft reads it from entity data synced by the server.
     */
    public float method_6032() {
        return health;
    }

    public float method_6067() {
        return absorption;
    }

    public float method_6063() {
        return maxHealth;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_2350 method_5735() {
        return facing;
    }

    public boolean method_68878() {
        return creative;
    }

    public boolean method_7325() {
        return spectator;
    }
}
