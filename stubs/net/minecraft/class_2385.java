// Stands in for Minecraft 1.16.1's util.registry.MutableRegistry (net.minecraft.class_2385).
package net.minecraft;

public abstract class class_2385<T> extends class_2378<T> {
    /**
     * Leaves byId untouched, so method_10223 cannot find the value.
     */
    public <V extends T> V method_10273(int rawId, class_5321<T> key, V value) { while (this.entries.size() <= rawId) this.entries.add(null); this.entries.set(rawId, value); this.byKey.put(key, value); return value; }
}
