// Stands in for Minecraft 1.16.1's client.texture.PlayerSkinProvider (net.minecraft.class_1071).
package net.minecraft;

public class class_1071 {
    /**
     * Never calls back; Minecraft's loads the skin.
     */
    public void method_4652(com.mojang.authlib.GameProfile a0, class_1071.class_1072 a1, boolean a2) {  }
    public interface class_1072 {
        void onSkinTextureAvailable(com.mojang.authlib.minecraft.MinecraftProfileTexture.Type type, class_2960 id, com.mojang.authlib.minecraft.MinecraftProfileTexture texture);
    }
}
