package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** Stand-in for authlib's GameProfile: a player's UUID and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    /**
     * Unlike authlib's GameProfile, whose constructor rejects a null id together with a blank
     * name, this stub accepts any pair, including two nulls.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile other && Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}
