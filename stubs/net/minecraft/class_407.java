// Stands in for Minecraft 1.16.1's client.gui.screen.ConfirmChatLinkScreen (net.minecraft.class_407).
package net.minecraft;

public class class_407 extends class_410 {
    private final String link;
    public class_407(it.unimi.dsi.fastutil.booleans.BooleanConsumer callback, String link, boolean trusted) {
        super(callback, new class_2588(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"), new class_2585(link));
        this.link = link;
    }
    public void method_2100() { this.field_22787.field_1774.method_1455(this.link); }
}
