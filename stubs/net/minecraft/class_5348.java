// Stands in for Minecraft 1.16.1's text.StringRenderable (net.minecraft.class_5348).
package net.minecraft;

public interface class_5348 {
    String getString();

    static class_5348 method_29430(String text) {
        return new class_2585(text);
    }
}
