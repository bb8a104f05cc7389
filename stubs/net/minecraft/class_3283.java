// Stands in for Minecraft 1.16.1's resource.ResourcePackManager (net.minecraft.class_3283).
package net.minecraft;

public class class_3283<T extends class_3288> implements AutoCloseable {
    /**
     * Each call asks every enabled profile's factory for a pack.
     */
    public java.util.List<class_3262> method_29211() { java.util.List<class_3262> packs = new java.util.ArrayList<>(); for (T profile : this.enabled) packs.add(profile.method_14458()); return packs; }
    public void close() {}
    private final class_3288.class_3289<T> profileFactory;
    private final java.util.List<class_3285> providers;
    public final java.util.List<T> enabled = new java.util.ArrayList<>();
    /**
     * Providers are kept but never scanned here, unlike the game's manager, which finds profiles
     * through them.
     */
    public class_3283(class_3288.class_3289<T> profileFactory, class_3285... providers) { this.profileFactory = profileFactory; this.providers = java.util.Arrays.asList(providers); }
}
