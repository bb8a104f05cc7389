// Stands in for Minecraft 1.16.1's item.ItemConvertible (net.minecraft.class_1935).
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
