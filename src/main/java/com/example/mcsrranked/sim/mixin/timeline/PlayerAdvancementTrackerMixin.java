/*
 * Runs after each method_12878 call. Once an advancement is complete, it feeds the advancement's
 * id to up to three consumers: a creator world's RunSplitState, the running WeeklyRace's timeline
 * list, and the LocalRankedSimulator event stream for the local player in a live online match. The
 * id is the path from method_688 with slashes turned into dots, and ids ending in ".root" are
 * skipped. Each consumer has its own guards, and only the online-match checks end the method
 * early.
 */
package com.example.mcsrranked.sim.mixin.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.race.RaceTimeline;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.world.RunSplitState;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2985.class)
public class PlayerAdvancementTrackerMixin {
    @Shadow
    private class_3222 field_13391;

    @Inject(method = "method_12878", at = @At("RETURN"))
    private void mcsrranked$onGrantCriterion(class_161 advancementEntry, String criterionName, CallbackInfoReturnable<Boolean> cir) {
        // Only a true return value continues. A null method_686 result also returns early, and the
        // method_686().method_823() call further down depends on this.
        if (!cir.getReturnValueZ() || advancementEntry.method_686() == null) {
            return;
        }

        class_167 progress = ((class_2985) (Object)this).method_12882(advancementEntry);
        // A grant that leaves the progress incomplete stops here; only a progress whose method_740
        // returns true goes on.
        if (progress == null || !progress.method_740()) {
            return;
        }

        // For example, a path "story/enter_the_end" becomes "story.enter_the_end", and a path
        // ending in "/root" becomes ".root", which the next check rejects.
        String advancementId = advancementEntry.method_688().method_12832().replace('/', '.');
        if (advancementId.endsWith(".root")) {
            return;
        }

        // When fromTimelineType returns null, no split is recorded, but the race and match steps
        // below still run.
        MatchSplit timelineSplit = MatchSplit.fromTimelineType(advancementId);
        if (timelineSplit != null && field_13391 != null) {
            MinecraftServer server = field_13391.method_14220().method_8503();
            if (server != null && WorldCreator.getInstance().isInCreator(server)) {
                RunSplitState splitState = RunSplitState.fromServer(server);
                if (splitState != null) {
                    splitState.addSplit(timelineSplit, field_13391);
                }
            }
        }

        WeeklyRace weeklyRace = MCSRRankedSimulatorClient.getCurrentRace().orElse(null);
        if (weeklyRace != null && weeklyRace.isRunning() && advancementEntry.method_686().method_823()) {
            // The entry pairs the dotted id with the race timer's IGT at the moment of the grant.
            // It is added only for advancements whose method_823 result is true.
            weeklyRace.getCurrentTimelines().add(new RaceTimeline(advancementId, weeklyRace.getRunTimer().getIGT()));
        }

        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || !match.getStatus().isPlaying() || !match.isGameplayInteractable() || match.shouldBlockBehaviors()) {
            return;
        }

        // Only grants to the player whose method_5667 UUID equals LOCAL_PLAYER's UUID are emitted,
        // so grants to any other player on the server are dropped.
        if (field_13391 == null || MCSRRankedSimulatorClient.LOCAL_PLAYER == null || !field_13391.method_5667().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
            return;
        }

        // Sends the dotted id under the event name "p$timeline".
        LocalRankedSimulator.getInstance().emit("p$timeline", advancementId);
    }
}
