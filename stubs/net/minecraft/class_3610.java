// Stands in for Minecraft 1.16.1's fluid.FluidState (net.minecraft.class_3610).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3610 extends class_2688<class_3611, class_3610> {
    public class_3610(class_3611 fluid, Map<class_2769<?>, Comparable<?>> values) {
        this(fluid, values, new HashMap<>());
    }

    private class_3610(class_3611 fluid, Map<class_2769<?>, Comparable<?>> values, Map<Map<class_2769<?>, Comparable<?>>, class_3610> siblings) {
        super(fluid, values, siblings, class_3610::new);
    }

    public class_3611 method_15772() {
        return this.field_24739;
    }

    public boolean method_15769() {
        return this.field_24739 == class_3612.field_15906;
    }

    /**
     * Gives the block's default state, while Minecraft puts the fluid's level into the block state
     * it returns.
     */
    public class_2680 method_15759() {
        return this.field_24739.block.get().method_9564();
    }
}
