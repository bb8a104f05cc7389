// Stands in for Minecraft 1.16.1's world.GameRules (net.minecraft.class_1928).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/**
 * Only two rules are registered here. For any other key the game defines, method_20746 gives null
 * and method_8355 gives false.
 */
public class class_1928 {
    private static final java.util.Map<class_1928.class_4313<?>, class_1928.class_4314<?>> RULE_TYPES = new java.util.LinkedHashMap<>();
    public static final class_1928.class_4313<class_1928.class_4310> field_19389 = method_8359("keepInventory", class_1928.class_5198.field_24094, class_1928.class_4310.method_20759(false));
    @SuppressWarnings("unchecked") public <T extends class_1928.class_4315<T>> T method_20746(class_1928.class_4313<T> key) { return (T) this.rules.get(key); }
    public boolean method_8355(class_1928.class_4313<class_1928.class_4310> key) { class_1928.class_4310 rule = this.method_20746(key); return rule != null && rule.method_20753(); }
    public static final class_1928.class_4313<class_1928.class_4310> field_19406 = method_8359("doWeatherCycle", class_1928.class_5198.field_24100, class_1928.class_4310.method_20759(true));
    private final java.util.Map<class_1928.class_4313<?>, class_1928.class_4315<?>> rules = new java.util.HashMap<>();
    /** A rule's value by name, as /gamerule prints it (null when there is no such rule); for the host's console. */
    public String standin$get(String name) { for (java.util.Map.Entry<class_1928.class_4313<?>, class_1928.class_4315<?>> e : this.rules.entrySet()) if (e.getKey().method_20771().equals(name)) return e.getValue() instanceof class_1928.class_4310 b ? String.valueOf(b.method_20753()) : String.valueOf(e.getValue()); return null; }
    public class_1928() { for (java.util.Map.Entry<class_1928.class_4313<?>, class_1928.class_4314<?>> e : RULE_TYPES.entrySet()) this.rules.put(e.getKey(), e.getValue().method_20775()); }
    private static <T extends class_1928.class_4315<T>> class_1928.class_4313<T> method_8359(String name, class_1928.class_5198 category, class_1928.class_4314<T> type) { class_1928.class_4313<T> key = new class_1928.class_4313<>(name, category); RULE_TYPES.put(key, type); return key; }
    public static class class_4310 extends class_1928.class_4315<class_1928.class_4310> {
        /**
         * Ignores the server argument, which the game also uses to notify the rule's change
         * listeners.
         */
        public void method_20758(boolean value, MinecraftServer server) { this.value = value; }
        private boolean value;
        public class_4310(boolean value) { this.value = value; }
        private static class_1928.class_4314<class_1928.class_4310> method_20759(boolean initialValue) { return new class_1928.class_4314<>(() -> new class_1928.class_4310(initialValue)); }
        public boolean method_20753() { return this.value; }
    }
    public static class class_4313<T extends class_1928.class_4315<T>> {
        private final String name;
        private final class_1928.class_5198 category;
        public class_4313(String name, class_1928.class_5198 category) { this.name = name; this.category = category; }
        public String method_20771() { return this.name; }
        public String toString() { return this.name; }
    }
    public static class class_4314<T extends class_1928.class_4315<T>> {
        private final java.util.function.Supplier<T> factory;
        public class_4314(java.util.function.Supplier<T> factory) { this.factory = factory; }
        public T method_20775() { return this.factory.get(); }
    }
    public static abstract class class_4315<T extends class_1928.class_4315<T>> {
    }
    public enum class_5198 {
        field_24094, field_24095, field_24096, field_24097, field_24098, field_24099, field_24100, field_24101, field_24102;
    }
}
