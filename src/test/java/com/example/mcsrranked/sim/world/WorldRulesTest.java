/*
 * Checks that RunSplitState keeps each split's first position, appends death points in order and
 * round-trips both through a class_2487 tag. It also checks that CommandSetupState round-trips its
 * flag and that RankedDifficultyPolicy chooses difficulties by the server's level name. Players
 * come from the player helper, which builds a class_3222 in a chosen world and moves it, and
 * positions are compared as describe strings. The difficulty test changes the shared WorldCreator
 * singleton: it adds a level name to that instance's private set by reflection and removes it
 * again in a finally block. RecordingServer captures whatever the policy passes to method_3776.
 */
package com.example.mcsrranked.sim.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.model.MatchSplit;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1267;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/**
 * Rules of the match world's saved states and difficulty policy, on the plain JVM. Seed separation
 * and the ranked game rules need the woven classes: the host tests check them (WeeklyRaceHostTest,
 * InWorldHooksHostTest).
 */
class WorldRulesTest {

    @Test
    void splitsKeepTheirFirstPositionAndDeathsAccumulate() {
        RunSplitState state = new RunSplitState();
        class_3222 player = player(class_1937.field_25180, 1, 64, -3, 90f, 10f);
        state.addSplit(MatchSplit.ENTER_NETHER, player);
        assertTrue(state.method_79());
        // The flag is passed false before the repeat, so the assertFalse below depends only on
        // what the second addSplit does; the first add set it to true.
        state.method_78(false);

        // Moves the same player to 500, 70, 500, facing 0, 0. The split below must still report
        // the first position, which is 1, 64, -3, 90, 10.
        player.method_5808(500, 70, 500, 0f, 0f);
        state.addSplit(MatchSplit.ENTER_NETHER, player);
        assertFalse(state.method_79(), "a repeated split marks nothing to save");
        // describe joins the world, the three coordinates, yaw and pitch with spaces, and doubles
        // and floats print with .0, so the kept position reads 1.0 64.0 -3.0 90.0 10.0.
        assertEquals("NETHER 1.0 64.0 -3.0 90.0 10.0", describe(state.getSplitPosMap().get(MatchSplit.ENTER_NETHER)));

        // Death points are appended and not merged: the moved player's point comes first, then the
        // second player's point, in insertion order.
        state.addDeathPoint(player);
        state.addDeathPoint(player(class_1937.field_25181, 0, 60, 0, 0f, 0f));
        // Adding death points sets the flag, unlike the repeated split above.
        assertTrue(state.method_79());
        assertEquals(List.of("NETHER 500.0 70.0 500.0 0.0 0.0", "END 0.0 60.0 0.0 0.0 0.0"), describe(state.getDeathPointList()));
    }

    @Test
    void runSplitsSurviveSaveAndLoad() {
        RunSplitState saved = new RunSplitState();
        saved.addSplit(MatchSplit.STARTED, player(class_1937.field_25179, 0.5, 70, 0.5, -45f, 0f));
        saved.addSplit(MatchSplit.ENTER_NETHER, player(class_1937.field_25180, 8, 40, 2, 180f, -20f));
        saved.addDeathPoint(player(class_1937.field_25181, 1, 2, 3, 4f, 5f));
        saved.addDeathPoint(player(class_1937.field_25180, 6, 7, 8, 9f, 10f));
        // method_75 fills the fresh tag, and the tag it returns is what loading reads.
        class_2487 tag = saved.method_75(new class_2487());

        RunSplitState loaded = new RunSplitState();
        // The target already holds a BLINDED split and a death point, so the checks below show
        // that method_77 replaces the old contents rather than merging into them.
        loaded.addSplit(MatchSplit.BLINDED, player(class_1937.field_25179, 9, 9, 9, 0f, 0f));
        loaded.addDeathPoint(player(class_1937.field_25179, 9, 9, 9, 0f, 0f));
        loaded.method_77(tag);

        assertEquals(Set.of(MatchSplit.STARTED, MatchSplit.ENTER_NETHER), loaded.getSplitPosMap().keySet(), "loading replaces what was there");
        // Comparing describe strings needs exact round-trips of doubles and floats, such as 0.5
        // and -45.0.
        for (MatchSplit split : saved.getSplitPosMap().keySet()) {
            assertEquals(describe(saved.getSplitPosMap().get(split)), describe(loaded.getSplitPosMap().get(split)), split.name());
        }
        // Death points must come back in their saved order, not just as the same elements.
        assertEquals(describe(saved.getDeathPointList()), describe(loaded.getDeathPointList()));
    }

    @Test
    void commandSetupSurvivesSaveAndLoad() {
        CommandSetupState saved = new CommandSetupState();
        saved.setCommandSetup(true);
        assertTrue(saved.method_79());
        CommandSetupState loaded = new CommandSetupState();
        loaded.method_77(saved.method_75(new class_2487()));
        assertTrue(loaded.isCommandSetup());

        // A tag saved from a fresh state turns a true flag back off, so loading overwrites the
        // field even when the stored value is false.
        loaded.method_77(new CommandSetupState().method_75(new class_2487()));
        assertFalse(loaded.isCommandSetup());
    }

    @Test
    void matchWorldsNeverRunOnPeaceful() throws Exception {
        // The choice at creation needs no server: true gives field_5807 and false gives
        // field_5805.
        assertEquals(class_1267.field_5807, RankedDifficultyPolicy.resolveCreateDifficulty(true));
        assertEquals(class_1267.field_5805, RankedDifficultyPolicy.resolveCreateDifficulty(false));

        // Both servers start at field_5801, so only the level name decides which one the policy
        // treats as a match world.
        RecordingServer managed = new RecordingServer("mcsrranked #abcdefghi", class_1267.field_5801);
        RecordingServer own = new RecordingServer("New World", class_1267.field_5801);
        // The name goes straight into WorldCreator's private set because only world creation fills
        // it. The finally block removes it so that other tests sharing the singleton find the set
        // as it was.
        Set<String> levelNames = levelNames(WorldCreator.getInstance());
        levelNames.add("mcsrranked #abcdefghi");
        try {
            // A managed world that asks for field_5801 gets field_5807 instead, and a request for
            // field_5802 passes through unchanged. The player's own world keeps field_5801.
            assertEquals(class_1267.field_5807, RankedDifficultyPolicy.coerceRequestedDifficulty(managed, class_1267.field_5801));
            assertEquals(class_1267.field_5802, RankedDifficultyPolicy.coerceRequestedDifficulty(managed, class_1267.field_5802));
            assertEquals(class_1267.field_5801, RankedDifficultyPolicy.coerceRequestedDifficulty(own, class_1267.field_5801));

            // The policy's effect is seen only through method_3776. The managed server records
            // field_5807, and the player's own world receives no call, so its requested field
            // stays null.
            RankedDifficultyPolicy.enforceIfPeaceful(managed);
            RankedDifficultyPolicy.enforceIfPeaceful(own);
            assertEquals(class_1267.field_5807, managed.requested);
            assertNull(own.requested, "a player's own world keeps its difficulty");
        } finally {
            levelNames.remove("mcsrranked #abcdefghi");
        }
    }

    /**
     * Only the world key is given to the class_3218 and all of its other arguments are null.
     * method_5808 then sets the position and rotation that a later split or death reads.
     */
    private static class_3222 player(class_5321<class_1937> world, double x, double y, double z, float yaw, float pitch) {
        class_3222 player = new class_3222(null, new class_3218(null, null, world, null, null, 0L),
                new GameProfile(UUID.randomUUID(), "Runner"), null);
        player.method_5808(x, y, z, yaw, pitch);
        return player;
    }

    /**
     * Prints field_1352, field_1351 and field_1350, then yaw and pitch; the expected strings above
     * depend on this order.
     */
    private static String describe(RunSplitState.PlayerPosition p) {
        return p.getWorld() + " " + p.getPos().field_1352 + " " + p.getPos().field_1351 + " " + p.getPos().field_1350
                + " " + p.getYaw() + " " + p.getPitch();
    }

    /**
     * Keeps the list order, so the order-sensitive death point checks still hold.
     */
    private static List<String> describe(List<RunSplitState.PlayerPosition> positions) {
        List<String> out = new ArrayList<>();
        positions.forEach(p -> out.add(describe(p)));
        return out;
    }

    /** The creator's set of its worlds' level names, which only world creation fills. */
    @SuppressWarnings("unchecked")
    private static Set<String> levelNames(WorldCreator creator) throws Exception {
        // The field is looked up by name, so renaming levelNameSet breaks this test at runtime
        // with NoSuchFieldException, not at compile time.
        Field f = WorldCreator.class.getDeclaredField("levelNameSet");
        f.setAccessible(true);
        return (Set<String>) f.get(creator);
    }

    /** A server whose save has a level name and difficulty, recording the difficulty the mod sets. */
    private static final class RecordingServer extends MinecraftServer {
        /**
         * Stays null until method_3776 is called, which is how the test tells that no difficulty
         * was set.
         */
        private class_1267 requested;

        RecordingServer(String levelName, class_1267 difficulty) {
            // The anonymous class_5219 answers method_150 with the level name and method_207 with
            // the starting difficulty. Every other constructor argument is null.
            super(null, null, null, new class_5219() {
                @Override
                public String method_150() {
                    return levelName;
                }

                @Override
                public class_1267 method_207() {
                    return difficulty;
                }
            }, null, null, null, null, null, null, null, null);
        }

        @Override
        public void method_3776(class_1267 difficulty, boolean forceUpdate) {
            this.requested = difficulty;
        }
    }
}
