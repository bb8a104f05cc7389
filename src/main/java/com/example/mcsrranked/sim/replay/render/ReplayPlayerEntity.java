package com.example.mcsrranked.sim.replay.render;

import com.example.mcsrranked.sim.model.BasePlayer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_1068;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_897;
import net.minecraft.class_898;

/**
 * The visible stand-in for a recorded player: the player's name and skin, the recorded equipment
 * and pose. It takes no damage, is not pushed and does not fall; the replay moves it.
 */
public class ReplayPlayerEntity extends class_1309 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private BasePlayer player;

    public ReplayPlayerEntity(class_1299<? extends class_1309> entityType, class_1937 world) {
        super((class_1299) entityType, world);
        this.method_5875(true);
    }

    public BasePlayer getPlayer() {
        return player;
    }

    public void setPlayer(BasePlayer player) {
        this.player = player;
        this.method_5665(new class_2585(player.getNickname()));
    }

    public Iterable<class_1799> method_5661() {
        // Armour slots are the ordinals after the two hands: feet, legs, chest, head.
        return Arrays.stream(class_1304.values()).skip(2).map(this::method_6118).collect(Collectors.toList());
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    /**
     * Draws the player's default skin by UUID.
     */
    public static class Renderer extends class_897<ReplayPlayerEntity> {
        public Renderer(class_898 dispatcher) {
            super(dispatcher);
        }

        @Override
        public class_2960 method_3931(ReplayPlayerEntity entity) {
            return class_1068.method_4648(entity.getPlayer() != null ? entity.getPlayer().getUUID() : entity.method_5667());
        }
    }
}
