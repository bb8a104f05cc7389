// Stands in for Minecraft 1.16.1's client.util.Session (net.minecraft.class_320).
package net.minecraft;

public class class_320 {
    public String method_1674() { return this.accessToken; }
    public String method_1676() { return this.username; }
    public com.mojang.authlib.GameProfile method_1677() { return null; }
    private final String username;
    private final String uuid;
    private final String accessToken;
    public class_320(String username, String uuid, String accessToken, String accountType) { this.username = username; this.uuid = uuid; this.accessToken = accessToken; }
    public String method_1673() { return this.uuid; }
}
