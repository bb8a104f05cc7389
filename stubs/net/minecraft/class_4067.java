// Stands in for Minecraft 1.16.1's client.options.DoubleOption (net.minecraft.class_4067): nothing constructs it; it
// keeps the constructor and setter a mixin hooks.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class class_4067 {
    public class_4067(String key, double min, double max, float step, Function<class_315, Double> getter, BiConsumer<class_315, Double> setter, BiFunction<class_315, class_4067, class_2561> displayStringGetter) {
    }

    public void method_18612(float max) {
    }
}
