// Stands in for Minecraft 1.16.1's entity.EntityData (net.minecraft.class_1315).
package net.minecraft;

public interface class_1315 {

}
