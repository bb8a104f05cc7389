// Stands in for Minecraft 1.16.1's client.options.KeyBinding (net.minecraft.class_304).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    private static final Map<String, class_304> KEYS_BY_ID = new HashMap<>();
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDINGS = new HashMap<>();
    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private final String category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        this.defaultKey = this.boundKey;
        this.category = category;
        KEYS_BY_ID.put(translationKey, this);
        KEY_TO_BINDINGS.put(this.boundKey, this);
    }

    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) {
            binding.timesPressed++;
        }
    }

    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) {
            binding.method_23481(pressed);
        }
    }

    public static void method_1437() {
        for (class_304 binding : KEYS_BY_ID.values()) {
            binding.reset();
        }
    }

    public boolean method_1434() {
        return this.pressed;
    }

    public String method_1423() {
        return this.category;
    }

    public boolean method_1436() {
        if (this.timesPressed == 0) {
            return false;
        }
        this.timesPressed--;
        return true;
    }

    private void reset() {
        this.timesPressed = 0;
        this.method_23481(false);
    }

    public String method_1431() {
        return this.translationKey;
    }

    public class_3675.class_306 method_1429() {
        return this.defaultKey;
    }

    public void method_1422(class_3675.class_306 boundKey) {
        // The binding stays in KEY_TO_BINDINGS under its old key; the real KeyBinding rebuilds
        // that map in updateKeysByCode.
        this.boundKey = boundKey;
    }

    public class_2561 method_16007() {
        return this.boundKey.method_27445();
    }

    public String method_1428() {
        return this.boundKey.method_1441();
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public int compareTo(class_304 other) {
        // Compares raw translation keys and category names; the real KeyBinding compares
        // translated names and a fixed category order.
        return this.category.equals(other.category)
                ? this.translationKey.compareTo(other.translationKey) : this.category.compareTo(other.category);
    }
}
