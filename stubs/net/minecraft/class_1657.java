// Stands in for Minecraft 1.16.1's entity.player.PlayerEntity (net.minecraft.class_1657).
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    public final class_1661 field_7514 = new class_1661(this);
    public boolean method_21824() { return false; }
    public void method_7324(class_1297 a0) {  }
    public void method_7336(class_1934 gameMode) { this.gameMode = gameMode; }
    public class_1934 standin$gameMode() { return this.gameMode; }
    @Override public boolean method_7325() { return this.gameMode == class_1934.field_9219; }
    public void method_7353(class_2561 message, boolean actionBar) {}
    private final com.mojang.authlib.GameProfile profile;
    private class_1934 gameMode = class_1934.field_9215;
    /**
     * Passes a null entity type, so method_5864 gives null for players, where the game gives the
     * player type.
     */
    public class_1657(class_1937 world, class_2338 pos, com.mojang.authlib.GameProfile profile) { super(null, world); this.profile = profile; if (profile != null && profile.getId() != null) this.method_5826(profile.getId()); this.method_23327(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5); }
    public com.mojang.authlib.GameProfile method_7334() { return this.profile; }
    @Override public void method_5673(class_1304 slot, class_1799 stack) { super.method_5673(slot, stack); }
}
