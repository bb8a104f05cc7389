// Stands in for Minecraft 1.16.1's state.property.BooleanProperty (net.minecraft.class_2746).
package net.minecraft;

public class class_2746 extends class_2769<Boolean> {
    public class_2746(String name) { super(name, Boolean.class); }
    public Boolean defaultValue() { return false; }
}
