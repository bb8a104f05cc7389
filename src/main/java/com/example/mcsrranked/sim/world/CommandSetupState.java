/*
 * Saved world data under the name "command_setup" that holds one boolean. The setter calls
 * method_80 after each assignment, even when the value is the same. The value is written under the
 * key "commandSetup" and read back from that same key.
 */
package com.example.mcsrranked.sim.world;

import net.minecraft.class_18;
import net.minecraft.class_2487;

public class CommandSetupState extends class_18 {
    private boolean commandSetup;

    public CommandSetupState() {
        super("command_setup");
    }

    public boolean isCommandSetup() {
        return commandSetup;
    }

    public void setCommandSetup(boolean commandSetup) {
        this.commandSetup = commandSetup;
        method_80();
    }

    @Override
    public void method_77(class_2487 tag) {
        this.commandSetup = tag.method_10577("commandSetup");
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        tag.method_10556("commandSetup", this.commandSetup);
        return tag;
    }
}
