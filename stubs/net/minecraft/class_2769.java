// Stands in for Minecraft 1.16.1's state.property.Property (net.minecraft.class_2769).
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
    public final String name;
    public final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String method_11899() {
        return this.name;
    }

    public Class<T> method_11902() {
        return this.type;
    }

    /** The value a state that never set this property reports. */
    public abstract T defaultValue();
}
