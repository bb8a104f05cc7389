/*
 * The top-level replay menu group, whose entries are built once in the constructor in a fixed slot
 * order. The live flag swaps pause for a jump-to-live entry, raises the seek step from 5 to 10
 * seconds and leaves out the speed controls.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.google.common.collect.Lists;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_535;
import net.minecraft.class_537;

public class RootReplayCommandGroup implements class_535, InteractableCommandGroup {
    private final List<class_537> elements;

    public RootReplayCommandGroup(boolean live) {
        // 11 is the entry count when not live.
        this.elements = Lists.newArrayListWithExpectedSize(11);
        // The player submenu is built here, so its list reflects the players at the moment this
        // root group is created.
        this.elements.add(0, new SelectReplayCommandGroup());
        this.elements.add(1, new ToggleCinematicCameraMenu());
        this.elements.add(2, new ToggleGhostModeMenu());
        this.elements.add(3, new ReplayTimeMoveCommandMenu(true, live ? 10 : 5));
        if (live) {
            this.elements.add(4, new ReplayLiveCommandMenu());
        } else {
            this.elements.add(4, new ReplayPauseCommandMenu());
        }
        this.elements.add(5, new ReplayTimeMoveCommandMenu(false, live ? 10 : 5));
        this.elements.add(6, new ToggleFollowMenu());
        this.elements.add(7, new ToggleNameTagDisplayMenu());
        // Slot 8 is an explicit null, which places the speed entries at 9 and 10; anything reading
        // method_2780 must accept null entries. In live mode the list ends at this slot.
        this.elements.add(8, null);
        if (!live) {
            this.elements.add(9, new ReplayTimeSpeedMenu(false));
            this.elements.add(10, new ReplayTimeSpeedMenu(true));
        }
    }

    @Override
    public List<class_537> method_2780() {
        return this.elements;
    }

    @Override
    public class_2561 method_2781() {
        return new class_2588("spectatorMenu.root.prompt");
    }

    @Override
    public long getInteractTime() {
        // A fixed 2000, compared with 3000 from SelectReplayCommandGroup.
        return 2000L;
    }
}
