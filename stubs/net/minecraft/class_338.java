// Stands in for Minecraft 1.16.1's client.gui.hud.ChatHud (net.minecraft.class_338).
package net.minecraft;

public class class_338 extends class_332 {
    public void method_1812(class_2561 message) { this.messages.add(0, message); }
    public void method_1817() { this.messages.clear(); }
    /** clear: the shown messages go (the stand-in keeps no sent history). */
    public void method_1808(boolean clearHistory) { this.messages.clear(); }
    public final class_310 client;
    public final java.util.List<class_2561> messages = new java.util.ArrayList<>();
    public class_338(class_310 client) { this.client = client; }
}
