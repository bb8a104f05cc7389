package com.mojang.authlib.minecraft;

/** Stand-in for authlib's MinecraftSessionService (session and skin server calls; none are made here). */
public interface MinecraftSessionService {
}
