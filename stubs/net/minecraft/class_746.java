// Stands in for Minecraft 1.16.1's client.network.ClientPlayerEntity (net.minecraft.class_746).
package net.minecraft;

public class class_746 extends class_742 {
    public void method_3142(String a0) {  }
    /** sendMessage: to the chat (the action bar is not drawn by the stand-in). */
    @Override public void method_7353(class_2561 message, boolean actionBar) { if (!actionBar) this.field_3937.field_1705.method_1743().method_1812(message); }
    public class_634 field_3944;
    public final class_310 field_3937;
    public class_744 field_3913 = new class_744();
    public class_746(class_310 client, class_638 world, class_634 networkHandler) { super(world, networkHandler == null ? client.method_1548().method_1677() : networkHandler.profile); this.field_3937 = client; this.field_3944 = networkHandler; }
}
