// Stands in for Minecraft 1.16.1's client.network.ClientPlayNetworkHandler (net.minecraft.class_634).
package net.minecraft;

public class class_634 implements class_2602 {
    private final class_310 field_3690;
    public void method_2868() {  }
    public class_638 method_2890() { return null; }
    public final class_2535 connection;
    public final com.mojang.authlib.GameProfile profile;
    public class_634(class_310 client, class_437 screen, class_2535 connection, com.mojang.authlib.GameProfile profile) { this.field_3690 = client; this.connection = connection; this.profile = profile; }
    public class_2535 method_2872() { return this.connection; }
    public void method_11120(class_2678 packet) {}
}
