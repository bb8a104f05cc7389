// Stands in for Minecraft 1.16.1's stat.Stat (net.minecraft.class_3445).
package net.minecraft;

public class class_3445<T> {
    public final class_3448<T> type;
    public final T value;
    public class_3445(class_3448<T> type, T value) { this.type = type; this.value = value; }
}
