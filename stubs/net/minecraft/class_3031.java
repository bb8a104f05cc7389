// Stands in for Minecraft 1.16.1's world.gen.feature.Feature (net.minecraft.class_3031).
package net.minecraft;

public abstract class class_3031<FC> {
    public static final class_3031<class_3087> field_13573 = new class_3031<class_3087>() {};
    /**
     * Always false; the real method is abstract.
     */
    public boolean method_13151(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator, java.util.Random random, class_2338 pos, FC config) { return false; }
}
