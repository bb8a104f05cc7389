package com.mcsrranked.queui.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import org.lwjgl.opengl.GL11;

/** Stand-in for the screen library's ScissorStack: nested GUI-space clip rectangles, each cut to the one below. */
public final class ScissorStack {
    private static final Deque<int[]> STACK = new ArrayDeque<>();

    private ScissorStack() {
    }

    public static void push(class_4587 matrices, int x, int y, int width, int height) {
        int[] rect = {x, y, x + width, y + height};
        int[] below = STACK.peek();
        if (below != null) {
            rect = new int[] {Math.max(rect[0], below[0]), Math.max(rect[1], below[1]),
                    Math.min(rect[2], below[2]), Math.min(rect[3], below[3])};
        }
        STACK.push(rect);
        apply(rect);
    }

    public static void pop() {
        STACK.pop();
        if (STACK.isEmpty()) {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        } else {
            apply(STACK.peek());
        }
    }

    private static void apply(int[] rect) {
        class_1041 window = class_310.method_1551().method_22683();
        double scale = window.method_4495();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor((int) (rect[0] * scale), (int) (window.method_4506() - rect[3] * scale),
                Math.max(0, (int) ((rect[2] - rect[0]) * scale)), Math.max(0, (int) ((rect[3] - rect[1]) * scale)));
    }
}
