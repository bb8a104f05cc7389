package com.mcsrranked.queui.gui.screen;

import com.mcsrranked.queui.gui.overlay.QueUIOverlay;
import com.mcsrranked.queui.gui.widget.QueUIPagination;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Stand-in for the screen library's QueUIScreen: a screen with a parent it returns to on close, a
 * pagination (made once, emptied and re-added to the children by each init) and overlays that are
 * drawn once, after everything else, by postRender.
 */
public class QueUIScreen extends class_437 {
    private final class_437 parent;
    private final QueUIPagination pagination = new QueUIPagination();
    private final List<QueUIOverlay> overlays = new ArrayList<>();

    protected QueUIScreen(class_437 parent, class_2561 title) {
        super(title);
        this.parent = parent;
    }

    public QueUIPagination getPagination() {
        return pagination;
    }

    public class_437 getParent() {
        return parent;
    }

    public class_310 getClient() {
        return this.field_22787;
    }

    public class_327 getTextRenderer() {
        return this.field_22793;
    }

    public void addOverlay(QueUIOverlay overlay) {
        overlays.add(overlay);
    }

    public void openScreen(class_437 screen) {
        this.field_22787.method_1507(screen);
    }

    public void close() {
        method_25419();
    }

    @Override
    protected void method_25426() {
        pagination.clear();
        method_25429(pagination);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        pagination.method_25394(matrices, mouseX, mouseY, delta);
        super.method_25394(matrices, mouseX, mouseY, delta);
        postRender(matrices, mouseX, mouseY);
    }

    /** Draws and drops the overlays added since the last call. */
    public void postRender(class_4587 matrices, int mouseX, int mouseY) {
        List<QueUIOverlay> pending = new ArrayList<>(overlays);
        overlays.clear();
        for (QueUIOverlay overlay : pending) {
            overlay.render(this, matrices, mouseX, mouseY);
        }
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
