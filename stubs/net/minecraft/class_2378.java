// Stands in for Minecraft 1.16.1's util.registry.Registry (net.minecraft.class_2378).
package net.minecraft;

public abstract class class_2378<T> {
    public static final class_5321<class_2378<class_5363>> field_25490 = class_5321.method_29180(new class_2960("dimension"));
    public static final class_5321<class_2378<class_1937>> field_25298 = class_5321.method_29180(new class_2960("dimension"));
    public int method_10249(T value) { return this.entries.indexOf(value); }
    public T method_29107(class_5321<T> key) { return this.byKey.get(key); }
    public final java.util.List<T> entries = new java.util.ArrayList<>();
    public final java.util.Map<class_5321<T>, T> byKey = new java.util.LinkedHashMap<>();
    public final java.util.Map<class_2960, T> byId = new java.util.HashMap<>();
    public static final class_2378<class_3414> field_11156 = new class_2370<>();
    public static final class_2378<class_1299<?>> field_11145 = new class_2370<>();
    public static final class_2378<class_1792> field_11142 = new class_2370<>();
    public static final class_2378<class_2248> field_11146 = new class_2370<>();
    /**
     * Puts the entry in entries and byId only, so method_29107 cannot find it by key; Minecraft
     * also registers it under a key.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) { registry.entries.add(entry); registry.byId.put(id, entry); return entry; }
    public T method_10200(int rawId) { return rawId >= 0 && rawId < this.entries.size() ? this.entries.get(rawId) : null; }
    public T method_10223(class_2960 id) { return this.byId.get(id); }
}
