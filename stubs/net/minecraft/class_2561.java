// Stands in for Minecraft 1.16.1's text.Text (net.minecraft.class_2561).
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    String method_10851();

    List<class_2561> method_10855();

    class_5250 method_27662();

    class_5250 method_27661();

    default class_5250 method_11020() {
        return this.method_27661();
    }

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(this.method_10851());
        for (class_2561 sibling : this.method_10855()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }
}
