package com.mojang.authlib;

/** Stand-in for authlib's GameProfileRepository (profile lookups by name; none are made here). */
public interface GameProfileRepository {
}
