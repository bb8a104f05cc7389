// Stands in for Minecraft 1.16.1's server.network.ServerPlayerEntity (net.minecraft.class_3222): the server's player,
// with its advancement tracker; a game-mode change is sent to the client.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public final MinecraftServer field_13995;
    public class_3218 method_14220() { return (class_3218) this.field_6002; }
    /**
     * Empty here; the game switches the player's camera to this entity.
     */
    public void method_14224(class_1297 a0) {  }
    public void method_14226() {  }
    public void method_14245(class_3218 a0) {  }
    public class_3442 method_14248() { return this.statHandler; }
    /**
     * Empty here; the game moves the player to the given world, position and rotation.
     */
    public void method_14251(class_3218 a0, double a1, double a2, double a3, float a4, float a5) {  }
    public final class_3225 field_13974;
    private final class_3442 statHandler = new class_3442();
    private final class_2985 advancementTracker = new class_2985(this);
    public class_3222(MinecraftServer server, class_3218 world, com.mojang.authlib.GameProfile profile, class_3225 interactionManager) { super(world, class_2338.field_10980, profile); this.field_13995 = server; this.field_13974 = interactionManager; }
    /** getAdvancementTracker */
    public class_2985 method_14236() { return this.advancementTracker; }
    @Override public void method_7336(class_1934 gameMode) {
        super.method_7336(gameMode);
        if (this.field_13987 != null) {
            this.field_13987.method_14364(new class_2596<class_634>() {
                @Override public void method_11054(class_634 listener) { listener.standin$onGameMode(gameMode); }
            });
        }
    }
    @Override public class_1297 method_5731(class_3218 destination) { return super.method_5731(destination); }
    @Override public void method_5773() { super.method_5773(); }
    @Override public void method_5848() { super.method_5848(); }
    @Override public boolean method_5873(class_1297 entity, boolean force) { return super.method_5873(entity, force); }
    @Override public void method_6078(class_1282 source) { super.method_6078(source); }
    @Override public void method_7324(class_1297 target) { super.method_7324(target); }
}
