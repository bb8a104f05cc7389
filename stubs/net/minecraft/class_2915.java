// Stands in for Minecraft 1.16.1's network.packet.c2s.login.LoginHelloC2SPacket (net.minecraft.class_2915).
package net.minecraft;

public class class_2915 implements class_2596<class_3248> {
    public final com.mojang.authlib.GameProfile profile;
    public class_2915(com.mojang.authlib.GameProfile profile) { this.profile = profile; }
    @Override public void method_11054(class_3248 listener) { listener.method_12641(this); }
}
