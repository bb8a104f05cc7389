package com.example.mcsrranked.sim.world;

import net.minecraft.class_18;
import net.minecraft.class_2487;

/**
 * Saved under the name "custom_generated": whether the one-time spawn-area creature generation
 * has run in this world.
 */
public class GenerationState extends class_18 {
    private boolean generated;

    public GenerationState() {
        super("custom_generated");
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
        method_80();
    }

    @Override
    public void method_77(class_2487 tag) {
        this.generated = tag.method_10577("generated");
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        tag.method_10556("generated", this.generated);
        return tag;
    }
}
