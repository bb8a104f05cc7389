// Stands in for Minecraft 1.16.1's entity.damage.DamageSource (net.minecraft.class_1282).
package net.minecraft;

public class class_1282 {
    /** OUT_OF_WORLD, what the kill command deals. */
    public static final class_1282 field_5849 = new class_1282("outOfWorld");
    public final String name;
    public class_1282(String name) { this.name = name; }
}
