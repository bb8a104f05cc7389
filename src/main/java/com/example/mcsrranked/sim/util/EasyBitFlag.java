/*
 * Holds an int whose bits are read and switched one at a time by index.
 */
package com.example.mcsrranked.sim.util;

/**
 * A mutable 32-bit set; bit i is (1 << i).
 */
public class EasyBitFlag {
    private int value;

    public EasyBitFlag(int value) {
        this.value = value;
    }

    public int getFlagValue() {
        return value;
    }

    public void setFlagValue(int value) {
        this.value = value;
    }

    public void updateValue(int bit, boolean enable) {
        if (enable) {
            // Java masks the shift distance to five bits, so bit 32 acts as bit 0, and bit 31 is
            // the sign bit.
            value |= 1 << bit;
        } else {
            value &= ~(1 << bit);
        }
    }

    public boolean includeValue(int bit) {
        return (value & (1 << bit)) != 0;
    }
}
