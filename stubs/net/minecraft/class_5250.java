// Stands in for Minecraft 1.16.1's text.MutableText (net.minecraft.class_5250).
package net.minecraft;

public interface class_5250 extends class_2561 {
    class_5250 method_10852(class_2561 text);

    class_5250 method_27692(class_124 formatting);

    default class_5250 method_27693(String text) {
        return this.method_10852(new class_2585(text));
    }

    default class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) {
            this.method_27692(f);
        }
        return this;
    }
}
