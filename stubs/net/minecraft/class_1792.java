// Stands in for Minecraft 1.16.1's item.Item (net.minecraft.class_1792).
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) { return null; }
    public class_1792() {}
    public class_1792 method_8389() { return this; }
}
