// Stands in for Minecraft 1.16.1's nbt.ListTag (net.minecraft.class_2499).
package net.minecraft;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    public class_2487 method_10602(int index) { return index >= 0 && index < this.items.size() && this.items.get(index) instanceof class_2487 t ? t : new class_2487(); }
    public final java.util.List<class_2520> items = new java.util.ArrayList<>();
    public class_2520 get(int i) { return this.items.get(i); }
    public int size() { return this.items.size(); }
    /**
     * Accepts any tag type, unlike the real ListTag, which refuses a type that differs from its
     * elements.
     */
    public boolean add(class_2520 t) { return this.items.add(t); }
}
