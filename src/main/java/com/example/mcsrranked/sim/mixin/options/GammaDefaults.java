/*
 * Holds the constants the option mixins read: the stock value to replace, the replacement default,
 * and the slider cap.
 */
package com.example.mcsrranked.sim.mixin.options;

/** 亮度选项的默认值与上限 */
public final class GammaDefaults {

    public static final double VANILLA_DEFAULT = 1.0D;
    public static final double DEFAULT = 5.0D;
    /** 滑动条上限 */
    public static final float MAX = 5.0F;

    private GammaDefaults() {
    }
}
