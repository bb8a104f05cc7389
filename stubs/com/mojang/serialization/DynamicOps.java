package com.mojang.serialization;

/** Stand-in for DataFixerUpper's DynamicOps: a serialization format (type only). */
public interface DynamicOps<T> {
}
