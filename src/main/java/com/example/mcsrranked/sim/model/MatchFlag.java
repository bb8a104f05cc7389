/*
 * Stores the on/off state of each match option as one bit in two EasyBitFlag words. A Type
 * constant's ordinal chooses the word (ordinal / 32) and the bit (ordinal % 32). Whole words can
 * also be set and read as ints. Each Type also carries a display condition and an order, and
 * sortedValues returns the shown types with the highest order first.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.util.EasyBitFlag;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

public final class MatchFlag {
    /**
     * Two words give 64 bits for ordinals 0 to 63. With the current 34 constants,
     * REPLACE_ZOMBIE_SPAWNER and READY_TOGGLE (ordinals 32 and 33) land in word 1, bits 0 and 1.
     */
    private final List<EasyBitFlag> list = Lists.newArrayList(
            new EasyBitFlag(0),
            new EasyBitFlag(0)
    );

    public static MatchFlag empty() {
        return new MatchFlag();
    }

    public void setFlagValue(int... values) {
        // Extra values are ignored, and words without a value keep their current state.
        for (int i = 0; i < values.length && i < list.size(); i++) {
            list.get(i).setFlagValue(values[i]);
        }
    }

    /**
     * @param index should be 0 or 1
     */
    public int getFlagValue(int index) {
        // Any other index returns 0 instead of throwing.
        return index < 0 || index >= list.size() ? 0 : list.get(index).getFlagValue();
    }

    public void set(Type type, boolean enable) {
        // Example: HARDCORE has ordinal 22, so it is bit 22 of word 0. Because the ordinal is the
        // bit, new constants must be added at the end, and an ordinal of 64 or more would index a
        // third word that does not exist.
        list.get(type.ordinal() / 32).updateValue(type.ordinal() % 32, enable);
    }

    public boolean isEnableFlag(Type type) {
        return list.get(type.ordinal() / 32).includeValue(type.ordinal() % 32);
    }

    public enum Type {
        FILTERED_SEED,
        REDUCE_WAITING_TIME(() -> false, 0),
        SHOW_ADVANCEMENT,
        SHOW_FIRST_ADVANCEMENT_ONLY,
        RESET_MESSAGE(() -> false, 0),
        IGT_MODE,
        MODIFIED_PORTAL_BEHAVIORS,
        CLEAN_SPAWN,
        GENERATE_ARTIFICIAL_LAVA_POOLS,
        DISABLE_MINING_FATIGUE,
        MODIFY_PIGLIN_BARTER,
        NO_MONSTER_SPAWN_IN_BASTION,
        STANDARDIZED_PERCH,
        LOWER_DRAGON_FIRST_NODE,
        IMMEDIATELY_DRAGON_PERCH,
        DISABLE_F3_SCREEN,
        DISABLE_COPY_LOCATION,
        DISABLE_F3_DEBUGS,
        DISABLE_FORFEIT,
        DISABLE_RESET,
        ICARUS(() -> false, 0),
        HALF_HEART(() -> false, 0),
        HARDCORE(() -> false, 0),
        DISABLE_MODIFIED_LOOT_TABLES,
        DISABLE_LIVE_MATCH_GUI(() -> MatchFlag.isLocalSpectator(), 100),
        PIGLIN_BRUTE_MODE(() -> false, -1),
        BEGINNER_MODE(() -> false, 99),
        OPTIMIZED_LIVE_REPLAY(() -> MatchFlag.isLocalSpectator(), 101),
        DISABLE_PUBLIC_REPLAY(() -> false, 101),
        DISPLAY_SEED_TYPE(98),
        ALLOW_USE_COMMANDS(97),
        FORCE_REJOIN_DISCONNECTION(() -> false, 101),
        REPLACE_ZOMBIE_SPAWNER,
        READY_TOGGLE(() -> false, 100);

        private final Supplier<Boolean> shownCondition;
        private final int order;

        /**
         * Constants declared without arguments are always shown and have order 0.
         */
        Type() {
            this(() -> true, 0);
        }

        Type(int order) {
            this(() -> true, order);
        }

        Type(Supplier<Boolean> shownCondition, int order) {
            this.shownCondition = shownCondition;
            this.order = order;
        }

        public boolean isShown() {
            // The condition is evaluated on every call, so spectator-dependent types follow the
            // local player's state at that moment.
            return shownCondition.get();
        }

        public static List<Type> sortedValues() {
            List<Type> values = new ArrayList<>();
            for (Type type : values()) {
                if (type.isShown()) {
                    values.add(type);
                }
            }
            // Negating the order sorts descending, and List.sort is stable, so equal orders keep
            // declaration order. Example: a non-spectator sees DISPLAY_SEED_TYPE (98), then
            // ALLOW_USE_COMMANDS (97), then the order-0 types.
            values.sort(Comparator.comparingInt(type -> -type.order));
            return values;
        }
    }

    private static boolean isLocalSpectator() {
        // A null LOCAL_PLAYER counts as not spectating.
        return MCSRRankedSimulatorClient.LOCAL_PLAYER != null && MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator();
    }
}
