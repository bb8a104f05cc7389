// Stands in for Minecraft 1.16.1's world.gen.feature.EndSpikeFeature (net.minecraft.class_3310).
package net.minecraft;

public class class_3310 {
    public static java.util.List<class_3310.class_3181> method_14506(class_5281 world) { return new java.util.ArrayList<>(); }
    public static class class_3181 {
        public class_238 method_13968() { return null; }
    }
}
