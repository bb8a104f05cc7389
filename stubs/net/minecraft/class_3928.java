// Stands in for Minecraft 1.16.1's client.gui.screen.LevelLoadingScreen (net.minecraft.class_3928).
package net.minecraft;

public class class_3928 extends class_437 {
    private final class_3953 field_17406;
    public class_3928(class_3953 progressProvider) { super(class_2585.field_24366); this.field_17406 = progressProvider; }
    @Override public boolean method_25422() { return false; }
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // Draws only the percentage, while Minecraft also draws the chunk map.
        this.method_25300(matrices, this.field_22793, class_3532.method_15340(this.field_17406.method_17679(), 0, 100) + "%", this.field_22789 / 2, this.field_22790 / 2 - 9 / 2 - 30, 0xFFFFFF);
    }
}
