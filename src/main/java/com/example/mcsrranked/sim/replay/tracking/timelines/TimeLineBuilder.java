/*
 * Builds one timeline from values set beforehand on its builder.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines;

import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;

public interface TimeLineBuilder {
    TimeLine<?> build();
}
