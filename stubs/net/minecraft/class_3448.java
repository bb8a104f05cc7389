// Stands in for Minecraft 1.16.1's stat.StatType (net.minecraft.class_3448).
package net.minecraft;

public class class_3448<T> {
    public class_3445<T> method_14956(T key) { return this.stats.computeIfAbsent(key, k -> new class_3445<>(this, k)); }
    final java.util.Map<T, class_3445<T>> stats = new java.util.HashMap<>();
}
