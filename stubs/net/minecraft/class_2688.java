// Stands in for Minecraft 1.16.1's state.State (net.minecraft.class_2688): an owner and property values; each distinct state is made once per owner.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2688<O, S> {
    protected final O field_24739;
    private final Map<class_2769<?>, Comparable<?>> values;
    private final Map<Map<class_2769<?>, Comparable<?>>, S> siblings;
    private final BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> values, Map<Map<class_2769<?>, Comparable<?>>, S> siblings,
                         BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        this.field_24739 = owner;
        this.values = values;
        this.siblings = siblings;
        this.factory = factory;
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = this.values.get(property);
        // A property the state lacks gives its default here; the real State throws
        // IllegalArgumentException.
        return value == null ? property.defaultValue() : property.type.cast(value);
    }

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Comparable<?>> next = new HashMap<>(this.values);
        next.put(property, value);
        // Accepts any property or value; the real State throws for unknown ones.
        return this.siblings.computeIfAbsent(next, v -> this.factory.apply(this.field_24739, v));
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return this.values;
    }
}
