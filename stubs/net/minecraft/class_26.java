// Stands in for Minecraft 1.16.1's world.PersistentStateManager (net.minecraft.class_26).
package net.minecraft;

public class class_26 {
    /**
     * Never loads saved data, unlike the real manager.
     */
    @SuppressWarnings("unchecked") public <T extends class_18> T method_17924(java.util.function.Supplier<T> factory, String id) { return (T) this.field_134.computeIfAbsent(id, k -> factory.get()); }
    private final java.util.Map<String, class_18> field_134 = new java.util.HashMap<>();
}
