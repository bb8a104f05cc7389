// Stands in for Minecraft 1.16.1's com.mojang.blaze3d.platform.GlStateManager (net.minecraft.class_4493).
package net.minecraft;

public class class_4493 {
    public static class class_1018 {
        /**
         * Calls no OpenGL, unlike the game.
         */
        public void method_4469() { this.state = false; }
        public void method_4471() { this.state = true; }
        public final int field_5051;
        private boolean state;
        public class_1018(int cap) { this.field_5051 = cap; }
    }
}
