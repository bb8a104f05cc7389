// Stands in for Minecraft 1.16.1's block.Block (net.minecraft.class_2248): states get raw ids in the order they are made.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 {
    public static final List<class_2680> field_10651 = new ArrayList<>();
    final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private class_2680 defaultState;

    public class_2248() {
        this(class_3614.field_15914, class_2498.field_11544);
    }

    public class_2248(class_3614 material, class_2498 soundGroup) {
        super(material, soundGroup);
    }

    public static int method_9507(class_2680 state) {
        return state == null ? 0 : Math.max(0, field_10651.indexOf(state));
    }

    public static class_2680 method_9531(int rawId) {
        return rawId >= 0 && rawId < field_10651.size() ? field_10651.get(rawId) : class_2246.field_10124.method_9564();
    }

    public class_2680 method_9564() {
        // Built on first call, whereas Minecraft sets the default state in the block's
        // constructor.
        if (this.defaultState == null) {
            this.defaultState = class_2680.defaultOf(this);
        }
        return this.defaultState;
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
    }

    /**
     * Empty here; Minecraft's version sends the block-break world event.
     */
    public void method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
    }
}
