// Stands in for Minecraft 1.16.1's client.gui.screen.DownloadingTerrainScreen (net.minecraft.class_434).
package net.minecraft;

public class class_434 extends class_437 {
    public class_434() { super(class_2585.field_24366); }
    @Override public boolean method_25422() { return false; }
    /**
     * No dirt background is drawn here, unlike the game.
     */
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) { this.method_27534(matrices, this.field_22793, new class_2588("multiplayer.downloadingTerrain"), this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF); super.method_25394(matrices, mouseX, mouseY, delta); }
}
