/*
 * Only stable and experimental exist here; DataFixerUpper also offers deprecated lifecycles and
 * add.
 */
package com.mojang.serialization;

/** Stand-in for DataFixerUpper's Lifecycle: whether data is stable or experimental. */
public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");
    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }

    @Override
    public String toString() {
        return name;
    }
}
