package com.mcsrranked.queui.gui.overlay;

import com.mcsrranked.queui.gui.screen.QueUIScreen;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

/** Stand-in for the screen library's TooltipOverlay: a vanilla tooltip at the mouse, wrapped at half the screen. */
public class TooltipOverlay implements QueUIOverlay {
    private final List<class_5348> lines;

    private TooltipOverlay(List<class_5348> lines) {
        this.lines = lines;
    }

    @Override
    public void render(QueUIScreen screen, class_4587 matrices, int mouseX, int mouseY) {
        screen.method_25417(matrices, lines, mouseX, mouseY);
    }

    public static class Builder {
        private class_2561 text;

        public Builder setText(class_2561 text) {
            this.text = text;
            return this;
        }

        public TooltipOverlay build(QueUIScreen screen) {
            return new TooltipOverlay(screen.getTextRenderer().method_1728(text, screen.field_22789 / 2));
        }
    }
}
