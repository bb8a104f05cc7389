// Stands in for Minecraft 1.16.1's client.gui.screen.Screen (net.minecraft.class_437).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 extends class_362 implements class_4893, class_4068 {
    public final class_2561 field_22785;
    public final List<class_364> field_22786 = new ArrayList<>();
    public class_310 field_22787;
    public class_918 field_22788;
    public int field_22789;
    public int field_22790;
    public final List<class_339> field_22791 = new ArrayList<>();
    public class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return this.field_22785;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        for (class_339 button : new ArrayList<>(this.field_22791)) {
            button.method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.method_25422()) {
            this.method_25419();
            return true;
        }
        // Tab moves no focus here, unlike the game's Screen.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    protected <T extends class_339> T method_25411(T button) {
        this.field_22791.add(button);
        this.field_22786.add(button);
        return button;
    }

    protected <T extends class_364> T method_25429(T child) {
        this.field_22786.add(child);
        return child;
    }

    /**
     * Unlike the game's tooltip, every line draws at the same spot with no box behind it.
     */
    public void method_25417(class_4587 matrices, List<? extends class_5348> lines, int x, int y) {
        for (class_5348 line : lines) {
            this.field_22793.method_27517(matrices, line, x, y, -1);
        }
    }

    public void method_25424(class_4587 matrices, class_5348 text, int x, int y) {
        this.method_25417(matrices, Collections.singletonList(text), x, y);
    }

    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22788 = client.method_1480();
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22791.clear();
        this.field_22786.clear();
        this.method_25395(null);
        this.method_25426();
    }

    @Override
    public List<? extends class_364> method_25396() {
        return this.field_22786;
    }

    protected void method_25426() {
    }

    @Override
    public void method_25393() {
    }

    public void method_25432() {
    }

    public void method_25420(class_4587 matrices) {
        this.method_25433(matrices, 0);
    }

    /**
     * Draws no dirt texture, unlike the game.
     */
    public void method_25433(class_4587 matrices, int vOffset) {
    }

    public void method_25434(int vOffset) {
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25410(class_310 client, int width, int height) {
        this.method_25423(client, width, height);
    }

    public static boolean method_25441() {
        // The game checks the Command keys instead on macOS; this stub checks Ctrl everywhere.
        class_310 client = class_310.method_1551();
        long handle = client == null ? 0 : client.method_22683().method_4490();
        return class_3675.method_15987(handle, 341) || class_3675.method_15987(handle, 345);
    }

    public static boolean method_25442() {
        class_310 client = class_310.method_1551();
        long handle = client == null ? 0 : client.method_22683().method_4490();
        return class_3675.method_15987(handle, 340) || class_3675.method_15987(handle, 344);
    }
}
