// Stands in for Minecraft 1.16.1's com.mojang.blaze3d.systems.RenderSystem: every call is a no-op; the thread checks always pass.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

public class RenderSystem {
    public static boolean isOnGameThreadOrInit() {
        return true;
    }

    /**
     * Delegates to the game-thread check, whereas Minecraft tests the render thread on its own;
     * here the two threads are never told apart.
     */
    public static boolean isOnRenderThreadOrInit() {
        return isOnGameThreadOrInit();
    }

    public static void assertThread(Supplier<Boolean> check) {
        if (!check.get()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void pushMatrix() {
    }

    public static void popMatrix() {
    }

    public static void translatef(float x, float y, float z) {
    }

    public static void scalef(float x, float y, float z) {
    }

    public static void color3f(float r, float g, float b) {
    }

    public static void color4f(float r, float g, float b, float a) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void defaultAlphaFunc() {
    }

    public static void enableAlphaTest() {
    }

    public static void disableAlphaTest() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableTexture() {
    }

    public static void disableTexture() {
    }
}
