// Stands in for Minecraft 1.16.1's client.util.InputUtil (net.minecraft.class_3675): key state comes from the keys the client's keyboard was told are held.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();
    public static final class_3675.class_306 field_16237 = class_3675.class_307.field_1668.method_1447(-1);

    /**
     * Ignores the handle, while Minecraft asks GLFW for the key's state in that window.
     */
    public static boolean method_15987(long handle, int code) {
        return HELD.contains(code);
    }

    static void setHeld(int code, boolean held) {
        if (held) {
            HELD.add(code);
        } else {
            HELD.remove(code);
        }
    }

    /**
     * Ignores scanCode, while Minecraft builds a scancode key from it when keyCode is -1.
     */
    public static class_3675.class_306 method_15985(int keyCode, int scanCode) {
        return class_3675.class_307.field_1668.method_1447(keyCode);
    }

    public static final class class_306 {
        private final String translationKey;
        private final class_3675.class_307 type;
        private final int code;

        private class_306(String translationKey, class_3675.class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
        }

        public class_3675.class_307 method_1442() {
            return this.type;
        }

        public int method_1444() {
            return this.code;
        }

        public String method_1441() {
            return this.translationKey;
        }

        public class_2561 method_27445() {
            if (this.type == class_3675.class_307.field_1668 && this.code >= 32 && this.code <= 96 && this.code != 32) {
                return new class_2585(String.valueOf((char) Character.toLowerCase(this.code)));
            }
            return new class_2588(this.translationKey);
        }

        @Override
        public String toString() {
            return this.translationKey;
        }
    }

    public enum class_307 {
        field_1668("key.keyboard"), field_1671("scancode"), field_1672("key.mouse");

        private final String name;
        private final Map<Integer, class_3675.class_306> map = new HashMap<>();

        class_307(String name) {
            this.name = name;
        }

        public class_3675.class_306 method_1447(int code) {
            // Mouse names use the raw code here, while Minecraft adds one, so button 0 is
            // key.mouse.1.
            return this.map.computeIfAbsent(code, c -> new class_3675.class_306(c == -1 ? "key.keyboard.unknown" : this.name + "." + c, this, c));
        }
    }
}
