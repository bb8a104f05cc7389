// Stands in for Minecraft 1.16.1's world.level.LevelProperties (net.minecraft.class_31).
package net.minecraft;

public class class_31 implements class_5268, class_5219 {
    public final class_1940 levelInfo;
    public final class_5285 generatorOptions;
    public final com.mojang.serialization.Lifecycle lifecycle;
    private final java.util.Set<String> serverBrands = new java.util.LinkedHashSet<>();
    public class_31(class_1940 levelInfo, class_5285 generatorOptions, com.mojang.serialization.Lifecycle lifecycle) { this.levelInfo = levelInfo; this.generatorOptions = generatorOptions; this.lifecycle = lifecycle; }
    private class_1267 difficulty;
    public class_1267 method_207() { return this.difficulty != null ? this.difficulty : this.levelInfo.method_27343(); }
    public void standin$setDifficulty(class_1267 difficulty) { this.difficulty = difficulty; }
    public String method_150() { return this.levelInfo.method_27339(); }
    public class_5285 method_28057() { return this.generatorOptions; }
    public java.util.Set<String> method_27432() { return this.serverBrands; }
    /**
     * The modded flag is ignored here; the game's level properties also record whether any brand
     * was modded.
     */
    public void method_24285(String brand, boolean modded) { this.serverBrands.add(brand); }
    public class_1928 method_146() { return this.levelInfo.method_27344(); }
    public boolean standin$isHardcore() { return this.levelInfo.method_28383(); }
    public class_1934 standin$gameMode() { return this.levelInfo.method_27340(); }
}
