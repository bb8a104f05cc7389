// Stands in for Minecraft 1.16.1's util.collection.DefaultedList (net.minecraft.class_2371).
package net.minecraft;

public class class_2371<E> extends java.util.AbstractList<E> {
    /**
     * Accepts a null fill and null elements, unlike Minecraft, which rejects both.
     */
    public static <E> class_2371<E> method_10213(int size, E fill) { class_2371<E> l = new class_2371<>(); for (int i = 0; i < size; i++) l.items.add(fill); return l; }
    final java.util.List<E> items = new java.util.ArrayList<>();
    public E get(int i) { return this.items.get(i); }
    public E set(int i, E e) { return this.items.set(i, e); }
    public int size() { return this.items.size(); }
}
