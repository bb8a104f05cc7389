// Stands in for Minecraft 1.16.1's client.options.GameOptions (net.minecraft.class_315).
package net.minecraft;

public class class_315 {
    public double field_1840 = 0.5;
    public boolean field_1848 = true;
    public boolean field_1866;
    /** The chat key (T); the client opens the chat screen when it is pressed in game. */
    public final class_304 standin$keyChat = new class_304("key.chat", 84, "key.categories.multiplayer");
    /** The hotbar keys 1-9; a spectator's open the spectator menu and choose its slots. */
    public final class_304[] standin$keysHotbar = java.util.stream.IntStream.range(0, 9)
            .mapToObj(i -> new class_304("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory")).toArray(class_304[]::new);
    public class_1659 field_1877 = class_1659.field_7538;
    public void method_1636() {  }
    public int method_19344(int fallbackColor) { return fallbackColor; }
    public final class_310 client;
    public final java.io.File optionsFile;
    public boolean field_1842;
    public class_315(class_310 client, java.io.File optionsDir) { this.client = client; this.optionsFile = new java.io.File(optionsDir, "options.txt"); this.method_1636(); }
}
