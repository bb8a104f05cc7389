package com.mojang.authlib.minecraft;

/** Stand-in for authlib's MinecraftProfileTexture: a profile texture and its kind. */
public class MinecraftProfileTexture {
    public enum Type {
        SKIN,
        CAPE,
        ELYTRA
    }
}
