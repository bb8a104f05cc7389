// Stands in for Minecraft 1.16.1's world.SaveProperties (net.minecraft.class_5219).
package net.minecraft;

public interface class_5219 {
    default String method_150() { return null; }
    default class_1267 method_207() { return null; }
    /** setDifficulty: what the server's setDifficulty writes. */
    default void standin$setDifficulty(class_1267 difficulty) {  }
    default void method_24285(String a0, boolean a1) {  }
    default java.util.Set<String> method_27432() { return new java.util.HashSet<>(); }
    default class_5285 method_28057() { return null; }
    default boolean standin$isHardcore() { return false; }
    /** The world's game mode, which a joining player gets unless the server forces one. */
    default class_1934 standin$gameMode() { return null; }
}
