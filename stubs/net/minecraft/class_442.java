// Stands in for Minecraft 1.16.1's client.gui.screen.TitleScreen (net.minecraft.class_442).
package net.minecraft;

public class class_442 extends class_437 {
    private void method_2249(int y, int spacingY) {
        // Unlike the game's, these buttons open no screen.
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y, 200, 20, new class_2588("menu.singleplayer"), b -> {}));
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y + spacingY, 200, 20, new class_2588("menu.multiplayer"), b -> {}));
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y + spacingY * 2, 200, 20, new class_2588("menu.online"), b -> {}));
    }
    private void method_2251(int y, int spacingY) {
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y, 200, 20, new class_2588("menu.playdemo"), b -> {}));
    }
    public class_442() { this(false); }
    public class_442(boolean doBackgroundFade) { super(new class_2588("narrator.screen.title")); }
    @Override protected void method_25426() {
        int y = this.field_22790 / 4 + 48;
        // Always the normal buttons; the game uses demo buttons in demo mode.
        this.method_2249(y, 24);
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y + 72 + 12, 98, 20, new class_2588("menu.options"), b -> {}));
        this.method_25411(new class_4185(this.field_22789 / 2 + 2, y + 72 + 12, 98, 20, new class_2588("menu.quit"), b -> this.field_22787.method_1592()));
    }
    @Override public boolean method_25422() { return false; }
    @Override public boolean method_25421() { return false; }
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) { super.method_25394(matrices, mouseX, mouseY, delta); }
}
