// Stands in for Minecraft 1.16.1's entity.damage.DamageSource (net.minecraft.class_1282).
package net.minecraft;

public class class_1282 {

}
