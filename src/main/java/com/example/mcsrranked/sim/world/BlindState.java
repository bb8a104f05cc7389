package com.example.mcsrranked.sim.world;

import net.minecraft.class_18;
import net.minecraft.class_2487;

/**
 * Saved under the name "blind_state": whether the blind-travel split was already recorded in this
 * world.
 */
public class BlindState extends class_18 {
    private boolean blinded;

    public BlindState() {
        super("blind_state");
    }

    public boolean isBlinded() {
        return blinded;
    }

    public void setBlinded(boolean blinded) {
        this.blinded = blinded;
        method_80();
    }

    @Override
    public void method_77(class_2487 tag) {
        this.blinded = tag.method_10577("blinded");
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        tag.method_10556("blinded", this.blinded);
        return tag;
    }
}
