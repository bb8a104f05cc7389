// Stands in for Minecraft 1.16.1's world.World (net.minecraft.class_1937).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_2378.field_25298, new class_2960("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_2378.field_25298, new class_2960("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_2378.field_25298, new class_2960("the_end"));
    public final boolean field_9236;
    public class_5321<class_1937> method_27983() { return this.registryKey; }
    public void method_8427(class_2338 a0, class_2248 a1, int a2, int a3) {  }
    public class_1928 method_8450() { return null; }
    public void method_8486(double a0, double a1, double a2, class_3414 a3, class_3419 a4, float a5, float a6, boolean a7) {  }
    public boolean method_8501(class_2338 pos, class_2680 state) { return this.method_8652(pos, state, 3); }
    public MinecraftServer method_8503() { return null; }
    public void method_8525() {  }
    public void close() {}
    private final class_5269 properties;
    private final class_5321<class_1937> registryKey;
    private final class_2874 dimension;
    protected final long seed;
    protected class_1937(class_5269 properties, class_5321<class_1937> registryKey, class_5321<class_2874> dimensionKey, class_2874 dimension, java.util.function.Supplier<class_3695> profiler, boolean isClient, boolean debugWorld, long seed) { this.properties = properties; this.registryKey = registryKey; this.dimension = dimension; this.field_9236 = isClient; this.seed = seed; }
    public class_2818 method_8497(int chunkX, int chunkZ) { return null; }
    public class_1297 method_8469(int id) { return null; }
    public void method_8421(class_1297 entity, byte status) {}
    public class_5269 method_8401() { return this.properties; }
    public class_2874 method_8597() { return this.dimension; }
    public boolean method_8608() { return this.field_9236; }
    private final java.util.Map<Long, class_2680> blocks = new java.util.HashMap<>();
    /**
     * Reads a plain map keyed by the packed position; a position never set gives field_10124's
     * default state.
     */
    public class_2680 method_8320(class_2338 pos) { return this.blocks.getOrDefault(pos.method_10063(), class_2246.field_10124.method_9564()); }
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return this.method_30092(pos, state, flags, 512); }
    /**
     * Ignores the flags and update depth, stores the state and returns true every time, unlike
     * Minecraft, which also runs block updates and returns false outside the build height.
     */
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) { this.blocks.put(pos.method_10063(), state); return true; }
    public boolean method_8650(class_2338 pos, boolean move) { return this.method_8652(pos, class_2246.field_10124.method_9564(), 3); }
}
