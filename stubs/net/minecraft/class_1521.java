// Stands in for Minecraft 1.16.1's entity.boss.dragon.phase.Phase (net.minecraft.class_1521).
package net.minecraft;

public interface class_1521 {
    default void method_6853() {  }
    default void method_6855() {  }
}
