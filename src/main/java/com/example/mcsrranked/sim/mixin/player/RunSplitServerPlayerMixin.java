/*
 * Tracks a server player's run inside a WorldCreator world and reports its progress. A HEAD hook
 * on method_5731 captures method_24515() and the current world key. The per-tick TAIL hook on
 * method_14226 runs one-time start commands, records the STARTED split, checks for the BLINDED
 * split using the captured data, and pushes inventory, counter and blind level to
 * LocalRankedSimulator at most once every 101 ticks. A RETURN hook on method_6078 records death
 * points and forfeits when the client's own player dies. Per-world flags are stored in
 * CommandSetupState and BlindState; per-player state is kept in the @Unique fields.
 */
package com.example.mcsrranked.sim.mixin.player;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.OuterEndEasterEgg;
import com.example.mcsrranked.sim.model.InventoryParser;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.world.BlindState;
import com.example.mcsrranked.sim.world.CommandSetupState;
import com.example.mcsrranked.sim.world.RunSplitState;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.example.mcsrranked.sim.world.WorldCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class RunSplitServerPlayerMixin {

    /**
     * Captured at the start of each method_5731 call, overwritten by later calls, and set to null
     * once BLINDED is recorded.
     */
    @Unique private class_2338 mcsrranked$lastPortalPos;
    @Unique private class_5321<class_1937> mcsrranked$lastPortalSourceWorld;
    /**
     * Number of ticks left to skip before the next spectator sync. It is reset to 100 after each
     * sync.
     */
    @Unique private int mcsrranked$inventoryUpdateTick;
    /**
     * Last inventory payload sent; an unchanged parse is not sent again.
     */
    @Unique private String mcsrranked$lastInventoryParse = "";
    /**
     * Every counter payload contains ':', so it can never equal this empty start value, and the
     * first sync always emits.
     */
    @Unique private String mcsrranked$lastCounterParse = "";
    /**
     * -1 lies outside the 0..2 range that resolveBlindLevel returns, so the first sync always
     * emits a level.
     */
    @Unique private int mcsrranked$lastBlindLevel = -1;

    @Shadow MinecraftServer field_13995;

    /**
     * Runs before method_5731's own body, so it records the player's position and world as they
     * were before that call.
     */
    @Inject(method = "method_5731", at = @At("HEAD"))
    private void mcsrranked$onChangeDimension(class_3218 destination, CallbackInfoReturnable<class_1297> cir) {
        class_3222 self = (class_3222) (Object) this;
        this.mcsrranked$lastPortalPos = self.method_24515();
        this.mcsrranked$lastPortalSourceWorld = self.field_6002.method_27983();
    }

    @Inject(method = "method_14226", at = @At("TAIL"))
    private void mcsrranked$onPlayerTick(CallbackInfo ci) {
        class_3222 self = (class_3222) (Object) this;

        // Nothing is tracked outside worlds created by WorldCreator.
        if (this.field_13995 == null || !WorldCreator.getInstance().isInCreator(this.field_13995)) {
            return;
        }

        // Start commands run before the split-state lookup, so they are still attempted when
        // fromServer returns null.
        mcsrranked$tryRunStartCommands(self);

        RunSplitState splitState = RunSplitState.fromServer(this.field_13995);
        if (splitState == null) {
            return;
        }

        // Called on every qualifying tick, not only the first one.
        splitState.addSplit(MatchSplit.STARTED, self);

        // The three lists are merged into a single list so that the blind check and the sync share
        // one scan input.
        List<class_1799> totalInv = new ArrayList<>();
        totalInv.addAll(self.field_7514.field_7547);
        totalInv.addAll(self.field_7514.field_7548);
        totalInv.addAll(self.field_7514.field_7544);

        mcsrranked$tryRecordBlindTravel(self, splitState, totalInv);
        mcsrranked$emitSpectatorSync(self, totalInv);
    }

    @Unique
    private void mcsrranked$tryRunStartCommands(class_3222 self) {
        // The flag is read from state stored under "command_setup" on the method_30002 world, not
        // from this mixin, so every player on that server sees the same flag.
        CommandSetupState setupState = this.field_13995.method_30002().method_17983()
            .method_17924(CommandSetupState::new, "command_setup");
        if (setupState.isCommandSetup()) {
            return;
        }

        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || !match.getStatus().isPlaying()) {
            return;
        }

        // Only the local, non-spectating player triggers the commands.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null
            || !self.method_5667().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())
            || MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator()) {
            return;
        }

        String commandBlock = match.getOption().getCommand();
        if (commandBlock == null || commandBlock.trim().isEmpty()) {
            return;
        }

        // Waits until this class_3468 stat reaches 20. Below that value nothing runs, and the
        // check repeats on the next tick.
        if (self.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417)) < 20) {
            return;
        }

        // Commands are separated by ';'. For example, " /time set day; ;gamemode 1" runs "time set
        // day" and then "gamemode 1", and the blank piece is skipped.
        for (String raw : commandBlock.split(";")) {
            String command = raw.trim();
            if (command.isEmpty()) {
                continue;
            }
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            // Each command is dispatched with the player's own command source after method_9206(2)
            // and method_9217 are applied to it.
            this.field_13995.method_3734().method_9249(
                self.method_5671().method_9206(2).method_9217(),
                command);
        }

        // Set once the loop completes, so the command block is not run again on later ticks.
        setupState.setCommandSetup(true);
    }

    @Unique
    private void mcsrranked$emitSpectatorSync(class_3222 self, List<class_1799> totalInv) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || !match.getStatus().isPlaying()) {
            return;
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null
            || !self.method_5667().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
            return;
        }
        // Syncing happens only while a PersonalPlayerTracker is active.
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker()
            .map(PersonalPlayerTracker::isActive)
            .orElse(false)) {
            return;
        }

        // For example, after a sync the counter is 100: the next 100 ticks each decrement it and
        // return here, and the 101st tick syncs again.
        if (this.mcsrranked$inventoryUpdateTick > 0) {
            this.mcsrranked$inventoryUpdateTick--;
            return;
        }

        String invParse = InventoryParser.toString(totalInv);
        if (!Objects.equals(this.mcsrranked$lastInventoryParse, invParse)) {
            this.mcsrranked$lastInventoryParse = invParse;
            LocalRankedSimulator.getInstance().emit("p$inventory", invParse);
        }

        // The count stored in blazes is sent as, for example, "7:0"; the second number is always
        // 0.
        int blazes = self.method_14248().method_15025(
            class_3468.field_15403.method_14956(class_1299.field_6099));
        String counterParse = blazes + ":0";
        if (!Objects.equals(this.mcsrranked$lastCounterParse, counterParse)) {
            this.mcsrranked$lastCounterParse = counterParse;
            LocalRankedSimulator.getInstance().emit("p$stats", counterParse);
        }

        int level = mcsrranked$resolveBlindLevel(totalInv);
        if (level != this.mcsrranked$lastBlindLevel) {
            this.mcsrranked$lastBlindLevel = level;
            LocalRankedSimulator.getInstance().emit("p$blind_level", level);
        }

        this.mcsrranked$inventoryUpdateTick = 100;
    }

    /**
     * Level 2 needs at least 12 in both tallies, level 1 needs at least 1 in both, and anything
     * else is 0. field_8634 stacks add their count to pearls. field_8183 adds twice its count to
     * blazePowders and field_8894 adds its count. field_8449 adds its count to both. For example,
     * 12 field_8634 plus 6 field_8183 gives 12 and 12, which is level 2.
     */
    @Unique
    private static int mcsrranked$resolveBlindLevel(List<class_1799> totalInv) {
        int pearls = 0;
        int blazePowders = 0;
        for (class_1799 stack : totalInv) {
            if (stack.method_7960()) {
                continue;
            }
            if (stack.method_7909() == class_1802.field_8634) {
                pearls += stack.method_7947();
            } else if (stack.method_7909() == class_1802.field_8183) {
                blazePowders += stack.method_7947() * 2;
            } else if (stack.method_7909() == class_1802.field_8894) {
                blazePowders += stack.method_7947();
            } else if (stack.method_7909() == class_1802.field_8449) {
                pearls += stack.method_7947();
                blazePowders += stack.method_7947();
            }
        }
        if (pearls >= 12 && blazePowders >= 12) {
            return 2;
        }
        if (pearls >= 1 && blazePowders >= 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Records BLINDED at most once per world, because the flag is kept in BlindState under
     * "blind_state" on the method_30002 world.
     */
    @Unique
    private void mcsrranked$tryRecordBlindTravel(class_3222 self, RunSplitState splitState, List<class_1799> totalInv) {
        if (splitState == null || this.field_13995 == null) {
            return;
        }
        BlindState blindState = this.field_13995.method_30002().method_17983()
            .method_17924(BlindState::new, "blind_state");
        // Requires no earlier BLINDED record, the player now in field_25179, a captured position,
        // and a captured source of field_25180. If the player arrives without the items, the
        // capture is left in place, so a later tick can still record BLINDED once the items
        // appear.
        if (blindState.isBlinded()
            || self.field_6002.method_27983() != class_1937.field_25179
            || this.mcsrranked$lastPortalPos == null
            || this.mcsrranked$lastPortalSourceWorld != class_1937.field_25180) {
            return;
        }

        if (!mcsrranked$hasBlindTravelItems(totalInv)) {
            return;
        }

        // The split and the flag are saved before the match checks below, so they are recorded
        // even when no timeline event is sent.
        splitState.addSplit(MatchSplit.BLINDED, self);
        blindState.setBlinded(true);
        // Clearing the capture stops the same trip from matching a second time.
        this.mcsrranked$lastPortalPos = null;
        this.mcsrranked$lastPortalSourceWorld = null;

        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || match.getStatus() != MatchStatus.RUNNING || !match.isGameplayInteractable()) {
            return;
        }
        long timeMs = TimerBridge.getElapsedMs();
        // When TimerBridge reports 0 or less, the time falls back to wall-clock time since the
        // match start. Math.max turns a start time in the future into 0. For example, a start 10
        // 000 ms ago gives 10000.
        if (timeMs <= 0 && match.getStartTimeMs() > 0) {
            timeMs = Math.max(0, System.currentTimeMillis() - match.getStartTimeMs());
        }
        LocalRankedSimulator.getInstance().emit(
            "p$timeline",
            self.method_5667().toString(),
            MatchSplit.BLINDED.getType(),
            timeMs, -1);
    }

    /**
     * Returns true at the first stack of field_8894, field_8449 or field_8183. An inventory
     * holding only field_8634 returns false.
     */
    @Unique
    private static boolean mcsrranked$hasBlindTravelItems(List<class_1799> totalInv) {
        for (class_1799 stack : totalInv) {
            if (stack.method_7960()) {
                continue;
            }
            if (stack.method_7909() == class_1802.field_8894
                || stack.method_7909() == class_1802.field_8449
                || stack.method_7909() == class_1802.field_8183) {
                return true;
            }
        }
        return false;
    }

    /**
     * Death points are recorded only while the match is playing and interactable. The forfeit
     * happens only when the dying player's UUID matches the client's field_1724.
     */
    @Inject(method = "method_6078", at = @At("RETURN"))
    private void mcsrranked$onDeath(class_1282 source, CallbackInfo ci) {
        class_3222 self = (class_3222) (Object) this;
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || !match.getStatus().isPlaying() || !match.isGameplayInteractable()) {
            return;
        }
        if (this.field_13995 == null) {
            return;
        }

        RunSplitState splitState = RunSplitState.fromServer(this.field_13995);
        if (splitState != null) {
            splitState.addDeathPoint(self);
        }

        // The comparison is by UUID because self is a server-side class_3222 and not the client's
        // own player object.
        class_310 client = class_310.method_1551();
        if (client != null
            && client.field_1724 != null
            && self.method_5667().equals(client.field_1724.method_5667())) {
            OuterEndEasterEgg.forfeitMatchOnDeath();
        }
    }
}
