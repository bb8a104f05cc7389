// Stands in for Minecraft 1.16.1's entity.boss.dragon.EnderDragonFight (net.minecraft.class_2881).
package net.minecraft;

public class class_2881 {
    public boolean field_13115;
}
