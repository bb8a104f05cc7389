/*
 * A submenu listing the players that can be focused in the replay, each as a
 * SelectReplayCommandMenu. The constructor reads the processor's players once and looks up each
 * tracker's split at the processor's current tick. It then sorts players by that split and keeps
 * only those whose split exists and is marked for display. Selecting this entry opens the group
 * itself on the given menu; its icon shows the focused player's face, or a compass when no one is
 * focused.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.model.MatchSplitTime;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.google.common.collect.Lists;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_535;
import net.minecraft.class_537;

public class SelectReplayCommandGroup implements class_535, class_537, InteractableCommandGroup {
    /**
     * Icon used when no tracker is focused.
     */
    private static final class_2960 COMPASS = new class_2960("textures/item/compass_26.png");

    /**
     * Filled only in the constructor; it stays empty if no processor existed at that time.
     */
    private final List<class_537> elements = Lists.newArrayList();

    public SelectReplayCommandGroup() {
        MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> {
            // Copied into a new list so that sorting does not reorder the processor's own
            // collection.
            List<? extends BasePlayer> players = Lists.newArrayList(replayProcessor.getPlayers());
            Map<UUID, MatchSplitTime> splitTimeMap = new HashMap<>();
            for (Map.Entry<UUID, OpponentPlayerTracker> entry : replayProcessor.getTrackerMap().entrySet()) {
                // Every split is taken at the same processor tick, so players are compared at the
                // same moment.
                splitTimeMap.put(entry.getKey(), entry.getValue().getMatchSplitData(replayProcessor.getCurrentTicks()));
            }
            // Sorts by MatchSplitTime's natural order; players with no tracker map to null and
            // nullsLast puts them at the end.
            players.sort(Comparator.comparing((BasePlayer p) -> splitTimeMap.get(p.getUUID()), Comparator.nullsLast(Comparator.naturalOrder())));
            for (BasePlayer player : players) {
                MatchSplitTime splitTime = splitTimeMap.get(player.getUUID());
                // Players without a split are dropped here anyway, so nullsLast only affects the
                // order before this filter.
                if (splitTime == null || !splitTime.getSplit().shouldDisplay()) {
                    continue;
                }
                elements.add(new SelectReplayCommandMenu(player));
            }
        });
    }

    @Override
    public void method_2783(class_531 menu) {
        // Passes itself to the menu so that its own elements become the list shown.
        menu.method_2778(this);
    }

    @Override
    public class_2561 method_16892() {
        return new class_2588("projectelo.text.change_replay_target");
    }

    @Override
    public void method_2784(class_4587 matrixStack, float partialTicks, int alpha) {
        Optional<OpponentPlayerTracker> trackerOpt = MCSRRankedSimulatorClient.getReplayProcessor().flatMap(ReplayProcessor::getFocusedTracker);
        if (trackerOpt.isPresent()) {
            class_310.method_1551().method_1531().method_22813(IconRenderHelper.getPlayerSkin(trackerOpt.get().getUuid().toString()));
            // Converts alpha from 0..255 to the 0..1 range the colour call takes.
            RenderSystem.color4f(1.0f, 1.0f, 1.0f, (float)alpha / 255.0f);
            // Draws the 8×8 face at (8,8), then the overlay layer at (40,8), of the 64×64 skin,
            // each scaled to 12×12 at offset 2.
            class_332.method_25293(matrixStack, 2, 2, 12,12, 8.0f, 8.0f, 8, 8, 64, 64);
            class_332.method_25293(matrixStack, 2, 2, 12,12, 40.0f, 8.0f, 8, 8, 64, 64);
        } else {
            class_310.method_1551().method_1531().method_22813(COMPASS);
            RenderSystem.color4f(1.0f, 1.0f, 1.0f, (float)alpha / 255.0f);
            class_332.method_25290(matrixStack, 0, 0, 0f,0f, 16,16,64,64);
        }
    }

    @Override
    public boolean method_16893() {
        // Enabled whenever a processor exists, even if the player list is empty.
        return MCSRRankedSimulatorClient.getReplayProcessor().isPresent();
    }

    @Override
    public List<class_537> method_2780() {
        return this.elements;
    }

    @Override
    public class_2561 method_2781() {
        // The prompt reuses the entry's own name.
        return method_16892();
    }

    @Override
    public long getInteractTime() {
        return 3000L;
    }
}
