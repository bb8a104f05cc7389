// Stands in for Minecraft 1.16.1's state.property.EnumProperty (net.minecraft.class_2754).
package net.minecraft;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    public class_2754(String name, Class<T> type) { super(name, type); }
    public T defaultValue() { return this.type.getEnumConstants()[0]; }
}
