// Stands in for Minecraft 1.16.1's client.gui.hud.SpectatorHud (net.minecraft.class_365).
package net.minecraft;

public class class_365 extends class_332 implements class_536 {
    public long field_2198;
    public static class_2960 field_2199;
    public class_531 field_2200;
    public void method_1977(int a0) {  }
    public float method_1981() { return 0; }
    public final class_310 client;
    public class_365(class_310 client) { this.client = client; }
}
