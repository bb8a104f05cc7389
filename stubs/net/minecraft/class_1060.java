// Stands in for Minecraft 1.16.1's client.texture.TextureManager (net.minecraft.class_1060): holds textures; records each bound id into a per-frame list.
package net.minecraft;

public class class_1060 {
    private static final java.util.Set<class_2960> BOUND = new java.util.LinkedHashSet<>();
    public void method_22813(class_2960 a0) { synchronized (BOUND) { BOUND.add(a0); } }
    /** The textures bound since the last call, first binding order (the host takes them once per frame). */
    public static java.util.List<class_2960> standin$takeBound() {
        synchronized (BOUND) {
            java.util.List<class_2960> frame = new java.util.ArrayList<>(BOUND);
            BOUND.clear();
            return frame;
        }
    }
    public void method_4615(class_2960 id) { class_1044 t = this.textures.remove(id); if (t != null) t.close(); }
    public void method_4616(class_2960 id, class_1044 texture) { this.textures.put(id, texture); }
    public class_1044 method_4619(class_2960 id) { return this.textures.get(id); }
    public final java.util.Map<class_2960, class_1044> textures = new java.util.HashMap<>();
}
