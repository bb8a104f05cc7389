package com.mojang.datafixers;

/** Stand-in for DataFixerUpper's DataFixer (type only: nothing is upgraded here). */
public interface DataFixer {
}
