// Stands in for Minecraft 1.16.1's item.Item (net.minecraft.class_1792).
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1271 method_7836(class_1937 a0, class_1657 a1, class_1268 a2) { return null; }
    public class_1792() {}
    public class_1792 method_8389() { return this; }
}
