/*
 * Interface with one method that clears all of its implementer's block-breaking info.
 */
package com.example.mcsrranked.sim.replay.render;

public interface BlockBreakingStack {
    void ranked$clearAllBreakingInfo();
}
