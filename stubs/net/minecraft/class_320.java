// Stands in for Minecraft 1.16.1's client.util.Session (net.minecraft.class_320).
package net.minecraft;

public class class_320 {
    public String method_1674() { return this.accessToken; }
    public String method_1676() { return this.username; }
    /**
     * An unparseable uuid throws here; the game's session gives a profile without an id.
     */
    public com.mojang.authlib.GameProfile method_1677() { return new com.mojang.authlib.GameProfile(java.util.UUID.fromString(this.uuid.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5")), this.username); }
    private final String username;
    private final String uuid;
    private final String accessToken;
    public class_320(String username, String uuid, String accessToken, String accountType) { this.username = username; this.uuid = uuid; this.accessToken = accessToken; }
    public String method_1673() { return this.uuid; }
}
