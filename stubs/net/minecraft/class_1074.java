// Stands in for Minecraft 1.16.1's client.resource.language.I18n (net.minecraft.class_1074).
package net.minecraft;

public class class_1074 {
    public static String method_4662(String key, Object... args) {
        String format = class_2477.method_10517().method_4679(key);
        try { return String.format(format, args); } catch (java.util.IllegalFormatException e) { return "Format error: " + format; }
    }
}
