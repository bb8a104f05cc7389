/*
 * Ties one match's replay key to its recording and playback. The constructor turns the signed key
 * into a secret key, the personal tracker holds the local recording, and the processor holds one
 * tracker per opponent, added and removed through addOpponentPlayer and removeOpponentPlayer.
 * Static setup comes first: onInitializeClient registers the two entity types and their renderers
 * and creates the local key, and initListener forwards server chunks to the current match. reset
 * clears both sides between rounds.
 */
package com.example.mcsrranked.sim.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.render.ReplayBoatEntity;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;

import java.util.Base64;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.SecretKey;

import net.fabricmc.fabric.api.client.rendereregistry.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;

/**
 * The replay of one match or race: the local player's recording, under the match's key, and the
 * playback of the tracked players.
 */
public class Replay {
    /**
     * These are set by onInitializeClient and are null until it runs, so code that spawns replay
     * entities must run after client initialisation.
     */
    public static class_1299<ReplayBoatEntity> REPLAY_BOAT_ENTITY_TYPE;
    public static class_1299<ReplayPlayerEntity> REPLAY_PLAYER_ENTITY_TYPE;

    private final SecretKey secretKey;
    private final String symmetricKey;
    private final PersonalPlayerTracker personalPlayerTracker = new PersonalPlayerTracker();
    private final ReplayProcessor replayProcessor = new ReplayProcessor();

    /**
     * A key that is not a usable replay key leaves the replay without one, and nothing is recorded.
     */
    public Replay(String signedKey) {
        this.secretKey = ReplayManager.toSecretKey(signedKey);
        // The key string is kept only when it converts; otherwise the string is empty and
        // secretKey is null.
        this.symmetricKey = this.secretKey != null ? signedKey : "";
    }

    /**
     * Registers the replay entity types with their renderers, and the key races record with.
     */
    public static void onInitializeClient() {
        REPLAY_PLAYER_ENTITY_TYPE = register("replay_player", ReplayPlayerEntity::new, 0.6F, 1.8F);
        REPLAY_BOAT_ENTITY_TYPE = register("replay_boat", ReplayBoatEntity::new, 1.375F, 0.5625F);
        // The boat type gets the same attribute set as the player type.
        FabricDefaultAttributeRegistry.register(REPLAY_PLAYER_ENTITY_TYPE, class_1309.method_26827());
        FabricDefaultAttributeRegistry.register(REPLAY_BOAT_ENTITY_TYPE, class_1309.method_26827());
        EntityRendererRegistry.INSTANCE.register(REPLAY_PLAYER_ENTITY_TYPE, (dispatcher, context) -> new ReplayPlayerEntity.Renderer(dispatcher));
        EntityRendererRegistry.INSTANCE.register(REPLAY_BOAT_ENTITY_TYPE, (dispatcher, context) -> new ReplayBoatEntity.Renderer(dispatcher));
        // Each call overwrites any key created earlier.
        MCSRRankedSimulatorClient.LOCAL_REPLAY_SIGNED_KEY = ReplayManager.createLocalSignedKey();
    }

    private static <T extends class_1297> class_1299<T> register(String name, class_1299.class_4049<T> factory, float width, float height) {
        // Entities are registered under the "mcsrranked" namespace, with the given name as both
        // the registry path and the type id, and with a fixed hitbox size.
        return class_2378.method_10230(class_2378.field_11145, new class_2960("mcsrranked", name),
                class_1299.class_1300.method_5903(factory, class_1311.field_17715).method_17687(width, height).method_5905(name));
    }

    /**
     * Live replay chunks from the room server (m$replay, Base64) go to the playing match.
     */
    public static void initListener() {
        // When no match is online, the chunk is dropped. A bad Base64 string or a failed update is
        // logged at debug level and stops there.
        LocalRankedSimulator.getInstance().on("m$replay", payload -> MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            try {
                match.updateReplay(Base64.getDecoder().decode(payload.getNextString()));
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.debug("Replay chunk rejected", e);
            }
        }));
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public String getSymmetricKey() {
        return symmetricKey;
    }

    public PersonalPlayerTracker getPersonalPlayerTracker() {
        return personalPlayerTracker;
    }

    public ReplayProcessor getReplayProcessor() {
        return replayProcessor;
    }

    public void addOpponentPlayer(BasePlayer player) {
        replayProcessor.addPlayer(player);
    }

    public void removeOpponentPlayer(BasePlayer player) {
        // Opponents are removed by UUID, so a different BasePlayer object with the same UUID
        // removes the tracked one.
        replayProcessor.removePlayer(player.getUUID());
    }

    public Optional<OpponentPlayerTracker> getOpponentPlayerTracker(UUID uuid) {
        return replayProcessor.getTracker(uuid);
    }

    /**
     * A new round: recording stops and the tracked players are dropped.
     */
    public void reset() {
        personalPlayerTracker.reset();
        // Players still listed after the processor reset are then removed one by one by UUID.
        replayProcessor.reset();
        for (BasePlayer player : replayProcessor.getPlayers()) {
            replayProcessor.removePlayer(player.getUUID());
        }
    }
}
