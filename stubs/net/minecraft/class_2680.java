// Stands in for Minecraft 1.16.1's block.BlockState (net.minecraft.class_2680).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this(block, values, block.states);
    }

    private class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values, Map<Map<class_2769<?>, Comparable<?>>, class_2680> siblings) {
        super(block, values, siblings);
        class_2248.field_10651.add(this);
    }

    static class_2680 defaultOf(class_2248 block) {
        return block.states.computeIfAbsent(new HashMap<>(), v -> new class_2680(block, v));
    }
}
