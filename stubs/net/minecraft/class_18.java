// Stands in for Minecraft 1.16.1's world.PersistentState (net.minecraft.class_18).
package net.minecraft;

/**
 * This stub writes nothing to disk; the game's PersistentState also has save(File), which writes
 * the toTag result when dirty and then clears the flag.
 */
public abstract class class_18 {
    public abstract class_2487 method_75(class_2487 tag);
    public abstract void method_77(class_2487 tag);
    public void method_80() { this.dirty = true; }
    private final String key;
    private boolean dirty;
    public class_18(String key) { this.key = key; }
    public String method_17916() { return this.key; }
    public boolean method_79() { return this.dirty; }
    public void method_78(boolean dirty) { this.dirty = dirty; }
}
