// Stands in for Minecraft 1.16.1's client.options.DoubleOption (net.minecraft.class_4067).
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class class_4067 {
    private final String key;
    private final double min;
    private double max;
    private final float step;
    private final Function<class_315, Double> getter;
    private final BiConsumer<class_315, Double> setter;
    private final BiFunction<class_315, class_4067, class_2561> displayStringGetter;

    public class_4067(String key, double min, double max, float step, Function<class_315, Double> getter, BiConsumer<class_315, Double> setter, BiFunction<class_315, class_4067, class_2561> displayStringGetter) {
        this.key = key;
        this.min = min;
        this.max = max;
        this.step = step;
        this.getter = getter;
        this.setter = setter;
        this.displayStringGetter = displayStringGetter;
    }

    public void method_18612(float max) {
        this.max = max;
    }
}
