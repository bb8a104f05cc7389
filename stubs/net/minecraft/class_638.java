// Stands in for Minecraft 1.16.1's client.world.ClientWorld (net.minecraft.class_638).
package net.minecraft;

/**
 * Unlike ClientWorld, lists no entities; its other methods do nothing.
 */
public class class_638 extends class_1937 {
    public Iterable<class_1297> method_18112() { return new java.util.ArrayList<>(); }
    public void method_18116() {  }
    public void method_2947(class_2338 a0, class_3414 a1, class_3419 a2, float a3, float a4, boolean a5) {  }
    public class_638(class_5269 properties, class_5321<class_1937> registryKey, class_5321<class_2874> dimensionKey, class_2874 dimension) { super(properties, registryKey, dimensionKey, dimension, null, true, false, 0L); }
    public class_631 method_2935() { return null; }
}
