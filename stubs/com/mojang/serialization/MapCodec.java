package com.mojang.serialization;

/** Stand-in for DataFixerUpper's MapCodec (type only: the Minecraft stand-in decodes nothing). */
public abstract class MapCodec<A> {
}
