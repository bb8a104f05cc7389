package com.example.mcsrranked.sim.gui.util;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/**
 * Text in the ranked banner style: white with a shadow. drawCentered draws at twice the current
 * scale, so callers pass coordinates in half-size units.
 */
public final class RankedTextRender {
    private static final int COLOR = 0xFFFFFF;

    private RankedTextRender() {
    }

    public static void drawWithShadow(class_4587 ms, class_2561 text, int x, int y) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.field_1772.method_27517(ms, text, x, y, COLOR);
    }

    public static void drawCentered(class_4587 ms, class_327 textRenderer, class_2561 text, int centerX, int y) {
        ms.method_22903();
        ms.method_22905(2.0f, 2.0f, 1.0f);
        textRenderer.method_27517(ms, text, centerX - textRenderer.method_27525(text) / 2.0f, y, COLOR);
        ms.method_22909();
    }
}
