// Stands in for Minecraft 1.16.1's client.render.WorldRenderer (net.minecraft.class_761).
package net.minecraft;

/**
 * Unlike WorldRenderer, every method here does nothing; the int getter returns 0.
 */
public class class_761 {
    public it.unimi.dsi.fastutil.longs.Long2ObjectMap<java.util.SortedSet<class_3191>> field_20950 = new it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<>();
    public it.unimi.dsi.fastutil.ints.Int2ObjectMap<class_3191> field_4058 = new it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap<>();
    public class_638 field_4085;
    public void method_22710(class_4587 a0, float a1, long a2, boolean a3, class_4184 a4, class_757 a5, class_765 a6, class_1159 a7) {  }
    public int method_3246() { return 0; }
    public void method_3279() {  }
    public void method_8564(int a0, class_2338 a1, int a2) {  }
    public void method_8567(class_1657 a0, int a1, class_2338 a2, int a3) {  }
}
