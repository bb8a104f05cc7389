// Stands in for Minecraft 1.16.1's text.BaseText (net.minecraft.class_2554).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_2554 implements class_5250 {
    protected final List<class_2561> siblings = new ArrayList<>();
    public final List<class_124> formatting = new ArrayList<>();

    @Override
    public String method_10851() {
        return "";
    }

    @Override
    public List<class_2561> method_10855() {
        return this.siblings;
    }

    @Override
    public class_5250 method_10852(class_2561 text) {
        this.siblings.add(text);
        return this;
    }

    @Override
    public class_5250 method_27692(class_124 f) {
        // Adds to a list here, while the real BaseText updates its Style.
        this.formatting.add(f);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_2554 copy = (class_2554) this.method_27662();
        copy.siblings.addAll(this.siblings);
        copy.formatting.addAll(this.formatting);
        return copy;
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
