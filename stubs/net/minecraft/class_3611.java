// Stands in for Minecraft 1.16.1's fluid.Fluid (net.minecraft.class_3611).
package net.minecraft;

import java.util.HashMap;
import java.util.function.Supplier;

public abstract class class_3611 {
    final Supplier<class_2248> block;
    private final class_3610 defaultState;

    protected class_3611(Supplier<class_2248> block) {
        this.block = block;
        // The default state here has no properties, unlike the game's Fluid, which builds it from
        // a state manager so that flowing fluids' states carry level and falling.
        this.defaultState = new class_3610(this, new HashMap<>());
    }

    public class_3610 method_15785() {
        return this.defaultState;
    }
}
