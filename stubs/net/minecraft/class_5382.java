// Stands in for Minecraft 1.16.1's util.dynamic.RegistryOps (net.minecraft.class_5382).
package net.minecraft;

public class class_5382<T> {
    public static <T> class_5382<T> method_29753(com.mojang.serialization.DynamicOps<T> delegate, class_3300 resourceManager, class_5318 registryTracker) { return new class_5382<>(); }
    /**
     * Loads nothing into the registry, unlike the game.
     */
    public <E> com.mojang.serialization.DataResult<class_2370<E>> method_29755(class_2370<E> registry, class_5321<class_2378<E>> registryKey, com.mojang.serialization.MapCodec<E> codec) { return com.mojang.serialization.DataResult.success(registry); }
}
