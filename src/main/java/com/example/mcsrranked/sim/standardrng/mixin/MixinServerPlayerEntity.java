/*
 * Hooks the server player so a ranked match plays out reproducibly. At construction it grants
 * match-flag gear or one-heart health. Inside method_14245, getSpawnRadius captures a radius into
 * tempSpawnRadius that onMoveToSpawn then uses to draw spawn offsets from the world's SPAWN
 * random, so the store must come before the nextInt calls. After method_14245, onSpawn locks the
 * overworld spawn anchor in WorldPortalState and, once per world, tries to place a creature group
 * near spawn. onTick refills a missing anchor, and the two method_5731 hooks reposition the player
 * after a dimension change.
 */
package com.example.mcsrranked.sim.standardrng.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.RankedGameRules;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.standardrng.RankedSpawnPortalAnchor;
import com.example.mcsrranked.sim.standardrng.WorldPortalState;
import com.example.mcsrranked.sim.standardrng.WorldRNGState;
import com.example.mcsrranked.sim.standardrng.mixin.spawn.SpawnHelperInvoker;
import com.example.mcsrranked.sim.world.GenerationState;
import com.google.common.collect.Lists;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1315;
import net.minecraft.class_1317;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1948;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_2919;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3532;
import net.minecraft.class_3549;
import net.minecraft.class_3730;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extending class_1657 lets inherited members such as field_7514, field_6002, field_5955 and
 * method_5808 be used directly on this.
 */
@Mixin(value = class_3222.class, priority = 1005)
public abstract class MixinServerPlayerEntity extends class_1657 {
    /**
     * The four entity types that onSpawn counts as nearby creatures and that trySpawnCreatures
     * accepts from biome spawn entries, so both steps agree on the same set.
     */
    @Unique
    private static final Predicate<class_1299<?>> creaturePredicate = (entityType) -> {
        return entityType == class_1299.field_6085 || entityType == class_1299.field_6115 || entityType == class_1299.field_6093 || entityType == class_1299.field_6132;
    };
    /**
     * The server, used to reach the world RNG state and the portal state shared with other worlds.
     */
    @Shadow
    @Final
    public MinecraftServer field_13995;
    /**
     * Written by getSpawnRadius and read by onMoveToSpawn within the same method_14245 run; it
     * holds whatever the last run stored.
     */
    @Unique
    private int tempSpawnRadius;

    @Shadow
    public abstract class_3218 method_14220();

    public MixinServerPlayerEntity(class_1937 world, class_2338 blockPos, GameProfile gameProfile) {
        super(world, blockPos, gameProfile);
    }

    /**
     * Runs at the end of construction, once inventory and attributes exist, and only while an
     * online match is present and playing.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void applyMatchFlagLoadout(MinecraftServer server, class_3218 world, GameProfile profile, class_3225 interactionManager, CallbackInfo ci) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(onlineMatch -> {
            if (!onlineMatch.getStatus().isPlaying()) {
                return;
            }

            if (onlineMatch.getOption().getFlag().isEnableFlag(MatchFlag.Type.ICARUS)) {
                class_1799 elytra = new class_1799(class_1802.field_8833);
                // The Unbreakable tag keeps the elytra from losing durability; it goes into index
                // 2 of field_7548, and the 64 rockets with Flight 3 go into index 0 of field_7547.
                elytra.method_7948().method_10556("Unbreakable", true);
                this.field_7514.field_7548.set(2, elytra);

                class_1799 rockets = new class_1799(class_1802.field_8639, 64);
                rockets.method_7911("Fireworks").method_10567("Flight", (byte) 3);
                this.field_7514.field_7547.set(0, rockets);
            }

            if (onlineMatch.getOption().getFlag().isEnableFlag(MatchFlag.Type.HALF_HEART)) {
                method_6033(1.0f);
                // Sets current health and the base of attribute field_23716 to 1.0; requireNonNull
                // throws if the player lacks that attribute.
                Objects.requireNonNull(method_5996(class_5134.field_23716)).method_6192(1.0);
            }
        });
    }

    /**
     * Ordinal 2 picks the third int local stored in method_14245; its value is only recorded,
     * never changed.
     */
    @ModifyVariable(method = "method_14245", at = @At("STORE"), ordinal = 2)
    public int getSpawnRadius(int spawnRadius) {
        tempSpawnRadius = spawnRadius;

        return spawnRadius;
    }

    /**
     * No ordinal is given, so every Random.nextInt(int) result in method_14245 is replaced. The
     * vanilla bound is ignored in favour of tempSpawnRadius, and the draw comes from the world's
     * SPAWN stream, so spawn placement follows the saved RNG state rather than the caller's
     * random.
     */
    @ModifyExpressionValue(method = "method_14245", at = @At(value = "INVOKE", target = "Ljava/util/Random;nextInt(I)I"))
    public int onMoveToSpawn(int vanillaNextInt) {
        return WorldRNGState.fromServer(field_13995).getRandom(WorldRNGState.Type.SPAWN).nextInt(tempSpawnRadius);
    }

    /**
     * Runs after method_14245 returns, and only when the player's world key is field_25179.
     */
    @Inject(method = "method_14245", at = @At("RETURN"))
    public void onSpawn(CallbackInfo ci) {
        class_3218 serverWorld = method_14220();
        if (serverWorld.method_27983() != class_1937.field_25179) {
            return;
        }

        if (serverWorld.method_8450().method_8355(RankedGameRules.MODIFIED_PORTAL_BEHAVIORS)) {
            WorldPortalState portalState = WorldPortalState.fromServer(field_13995);
            // With the rule on, the anchor is re-locked from the world spawn on every such call.
            portalState.lockSpawnAnchor(RankedSpawnPortalAnchor.overworldSpawnAnchor(serverWorld));
        }

        // The flag is loaded or created under "custom_generated" and set before any attempt.
        // Creature placement is therefore tried at most once per world, even when creatures are
        // already nearby or all 16 tries fail.
        GenerationState generateState = serverWorld.method_17983().method_17924(GenerationState::new, "custom_generated");
        if (generateState.isGenerated()) {
            return;
        }

        generateState.setGenerated(true);
        class_2919 chunkRandom = new class_2919();
        // The box spans 64 blocks either way on x and z and 5 blocks up and down around the
        // player, excluding the player.
        List<class_1297> entities = serverWorld.method_8333(
                this,
                new class_238(this.method_24515().method_10069(-64, -5, -64), this.method_24515().method_10069(64, 5, 64)),
                entity -> creaturePredicate.test(entity.method_5864())
        );

        if (!entities.isEmpty()) {
            return;
        }

        class_1923 spawnChunk = new class_1923(method_24515());
        // Seeded from method_8412 and the player's block x and z, so the same world and position
        // yield the same candidate chunks.
        chunkRandom.method_12661(serverWorld.method_8412(), this.method_24515().method_10263(), this.method_24515().method_10260());
        int tried = 0;

        // Up to 16 tries. Each offsets both axes by 1 or 2 chunks with one shared sign, so
        // candidates sit diagonally from spawn; e.g. modifier -1 with rolls 0 and 1 gives offset
        // (-1, -2). The loop stops at the first chunk that succeeds.
        while (tried++ < 16) {
            int modifier = chunkRandom.nextBoolean() ? 1 : -1;
            int chunkX = spawnChunk.field_9181 + (chunkRandom.nextInt(2) + 1) * modifier;
            int chunkZ = spawnChunk.field_9180 + (chunkRandom.nextInt(2) + 1) * modifier;
            class_1923 chunkPos = new class_1923(chunkX, chunkZ);
            if (trySpawnCreatures(serverWorld, chunkPos, chunkRandom)) {
                break;
            }
        }
    }

    /**
     * Covers ticks where no anchor was stored yet, e.g. when onSpawn ran without the rule on, so
     * later dimension changes find one.
     */
    @Inject(method = "method_5773", at = @At("RETURN"))
    public void onTick(CallbackInfo ci) {
        class_3218 serverWorld = method_14220();
        if (serverWorld.method_27983() != class_1937.field_25179) {
            return;
        }

        if (!serverWorld.method_8450().method_8355(RankedGameRules.MODIFIED_PORTAL_BEHAVIORS)) {
            return;
        }

        WorldPortalState portalState = WorldPortalState.fromServer(field_13995);
        if (portalState.getSpawnPos() == null) {
            portalState.lockSpawnAnchor(RankedSpawnPortalAnchor.overworldSpawnAnchor(serverWorld));
        }
    }

    /**
     * Collects creature-type spawn entries of category field_6294 from the biome at the chunk's
     * start, picks one by weight, and tries to place a group of it inside the chunk. Success means
     * at least 3 mobs were added.
     */
    @Unique
    private static boolean trySpawnCreatures(class_3218 world, class_1923 chunkPos, Random random) {
        ArrayList<class_1959.class_1964> list = Lists.newArrayList();

        for (class_1959.class_1964 spawnEntry : world.method_23753(chunkPos.method_8323()).method_8700(class_1311.field_6294)) {
            if (!creaturePredicate.test(spawnEntry.field_9389)) {
                continue;
            }

            list.add(spawnEntry);
        }

        // A total weight of zero or less, including an empty list, gives up before any random
        // draw.
        if (class_3549.method_15445(list) <= 0) {
            return false;
        }

        class_1959.class_1964 spawnEntry = class_3549.method_15446(random, list);
        class_1299<?> entityType = spawnEntry.field_9389;
        // Min plus nextInt(1 + max - min) gives an inclusive range; e.g. 2 and 4 give 2 +
        // nextInt(3), so 2 to 4.
        int spawnSize = spawnEntry.field_9388 + random.nextInt(1 + spawnEntry.field_9387 - spawnEntry.field_9388);
        int spawnEntities = 0;
        class_1315 entityData = null;
        // The start point is a random block in the chunk; originalX and originalZ keep it for the
        // re-rolls below.
        int targetX = chunkPos.method_8326() + random.nextInt(16);
        int targetZ = chunkPos.method_8328() + random.nextInt(16);
        int originalX = targetX;
        int originalZ = targetZ;

        for (int spawnCount = 0; spawnCount < spawnSize; spawnCount++) {
            boolean spawned = false;

            // Each group member gets at most 4 attempts and stops once placed.
            for (int tried = 0; !spawned && tried < 4; tried++) {
                class_2338 blockPos = SpawnHelperInvoker.invokeGetEntitySpawnPos(world, entityType, targetX, targetZ);
                if (entityType.method_5896() && class_1948.method_8660(class_1317.method_6159(entityType), world, blockPos, entityType)) {
                    float entityWidth = entityType.method_17685();
                    // Keeps the mob's width inside the chunk; e.g. chunk start 32 and width 0.9
                    // allow x from 32.9 to 47.1.
                    double clampedX = class_3532.method_15363(targetX, chunkPos.method_8326() + entityWidth, chunkPos.method_8326() + 16 - entityWidth);
                    double clampedZ = class_3532.method_15363(targetZ, chunkPos.method_8328() + entityWidth, chunkPos.method_8328() + 16 - entityWidth);

                    // The restriction check draws from world.method_8409(), not the seeded random.
                    // Every continue in this loop skips the jitter below, so the next attempt
                    // reuses the same target.
                    if (!world.method_18026(entityType.method_17683(clampedX, (double) blockPos.method_10264(), clampedZ)) ||
                            !class_1317.method_20638(entityType, world, class_3730.field_16472, new class_2338(clampedX, (double) blockPos.method_10264(), clampedZ), world.method_8409())) {
                        continue;
                    }

                    class_1297 entity;
                    try {
                        entity = entityType.method_5883(world.method_8410());
                    } catch (Exception exception) {
                        // A creation failure is logged and counts as one used attempt.
                        field_5955.warn("Failed to create mob", exception);
                        continue;
                    }

                    if (entity == null) {
                        continue;
                    }

                    entity.method_5808(clampedX, (double) blockPos.method_10264(), clampedZ, random.nextFloat() * 360.0F, 0.0F);
                    class_1308 mobEntity;
                    // Only mobs passing both checks are initialised and added. entityData from one
                    // member is passed into the next member's initialisation.
                    if (entity instanceof class_1308 && (mobEntity = (class_1308) entity).method_5979(world, class_3730.field_16472) && mobEntity.method_5957(world)) {
                        entityData = mobEntity.method_5943(world, world.method_8404(mobEntity.method_24515()), class_3730.field_16472, entityData, null);
                        world.method_8649(mobEntity);
                        spawned = true;
                    }
                }

                // Each axis moves by the difference of two nextInt(5) draws, from -4 to +4.
                targetX += random.nextInt(5) - random.nextInt(5);
                targetZ += random.nextInt(5) - random.nextInt(5);

                // Re-roll around the original target until the position lies inside the chunk
                while (true) {
                    if (targetX >= chunkPos.method_8326() && targetX < chunkPos.method_8326() + 16 && targetZ >= chunkPos.method_8328() && targetZ < chunkPos.method_8328() + 16) {
                        break;
                    }

                    // The re-roll starts from the original point, not the last try, so rejected
                    // jitters never accumulate.
                    targetX = originalX + random.nextInt(5) - random.nextInt(5);
                    targetZ = originalZ + random.nextInt(5) - random.nextInt(5);
                }
            }

            if (spawned) {
                spawnEntities++;
            }
        }

        // Mobs added during a call that ends with fewer than 3 stay in the world, while onSpawn
        // moves on to another chunk.
        return spawnEntities >= 3;
    }

    /**
     * Ordinal 1 selects the second method_18770 call in method_5731. The hook acts only when a
     * spawn anchor is locked and the collection from method_27728().method_27432() contains
     * "mcsrranked".
     */
    @Inject(method = {"method_5731"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_18770(Lnet/minecraft/class_3222;)V", ordinal = 1, shift = At.Shift.AFTER))
    public void onChangeDimension(class_3218 destination, CallbackInfoReturnable<class_1297> cir) {
        if (this.field_6002.method_27983() == class_1937.field_25181) {
            return;
        }

        WorldPortalState portalState = WorldPortalState.fromServer(destination.method_8503());
        class_2382 spawnPos = portalState.getSpawnPos();
        if (spawnPos == null) {
            return;
        }

        if (!field_13995.method_27728().method_27432().contains("mcsrranked")) {
            return;
        }

        class_1923 currentChunk = new class_1923(method_24515());
        class_2382 actualPos = portalState.getActualPos();
        // Leaving field_25179 with the destination's rule on: the move happens on the first trip
        // (no actualPos), or when the current chunk is among those method_19280 yields for radius
        // 9 around actualPos's chunk. The first trip records the current position as actualPos,
        // and the player is then placed on the anchor-derived portal block.
        if (this.field_6002.method_27983() == class_1937.field_25179) {
            if (!destination.method_8450().method_8355(RankedGameRules.MODIFIED_PORTAL_BEHAVIORS)) {
                return;
            }

            if (actualPos == null || class_1923.method_19280(new class_1923(new class_2338(actualPos)), 9).anyMatch(chunkPos -> chunkPos.equals(currentChunk))) {
                if (actualPos == null) {
                    portalState.setActualPos(method_24515());
                }

                class_3218 netherWorld = destination.method_27983() == class_1937.field_25180 ? destination : method_14220();
                class_2338 portal = RankedSpawnPortalAnchor.firstNetherPortalBlock(netherWorld, spawnPos);
                this.method_5808(portal.method_10263(), portal.method_10264(), portal.method_10260(), this.field_6031, this.field_5965);
            }
        } else if (this.field_6002.method_27983() == class_1937.field_25180) {
            class_2382 netherPos = portalState.getNetherPos();
            class_1923 overworldChunk = new class_1923(method_24515().method_10263() >> 1, method_24515().method_10260() >> 1);

            if (actualPos != null && netherPos != null && class_1923.method_19280(new class_1923(new class_2338(spawnPos)), 9).anyMatch(chunkPos -> chunkPos.equals(overworldChunk))) {
                this.method_5808(actualPos.method_10263() / 8.0F, this.method_23318(), actualPos.method_10260() / 8.0F, this.field_6031, this.field_5965);
            }
        }
    }

    /**
     * With no ordinal, this runs after every method_18770 call in method_5731. When the
     * destination's rule is on, it centres the player on the block: x 12.9 gives block 12, then
     * 12.5, with y unchanged.
     */
    @Inject(method = {"method_5731"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_18770(Lnet/minecraft/class_3222;)V", shift = At.Shift.AFTER))
    public void onChangeDimensionModify(class_3218 destination, CallbackInfoReturnable<class_1297> cir) {
        if (!destination.method_8450().method_8355(RankedGameRules.MODIFIED_PORTAL_BEHAVIORS)) {
            return;
        }

        this.method_23327(this.method_24515().method_10263() + 0.5, this.method_23318(), this.method_24515().method_10260() + 0.5);
    }
}
