// Stands in for Minecraft 1.16.1's util.registry.RegistryKey (net.minecraft.class_5321).
package net.minecraft;

public class class_5321<T> {
    public class_2960 method_29177() { return this.value; }
    private final class_2960 registry;
    private final class_2960 value;
    /**
     * Not synchronized, unlike the game's key map.
     */
    private static final java.util.Map<String, class_5321<?>> INSTANCES = new java.util.HashMap<>();
    private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) { return (class_5321<T>) INSTANCES.computeIfAbsent(registry.value + ":" + value, k -> new class_5321<>(registry.value, value)); }
    @SuppressWarnings("unchecked")
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) { return (class_5321<class_2378<T>>) INSTANCES.computeIfAbsent("root:" + registry, k -> new class_5321<>(new class_2960("root"), registry)); }
    public String toString() { return "ResourceKey[" + this.registry + " / " + this.value + "]"; }
}
