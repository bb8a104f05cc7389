// Stands in for Minecraft 1.16.1's world.dimension.DimensionType (net.minecraft.class_2874): the three vanilla types'
// flags, and generators that only carry their seed.
package net.minecraft;

public class class_2874 {
    public static final class_2874 standin$OVERWORLD = new class_2874(false, false, false, true, false);
    public static final class_2874 standin$THE_NETHER = new class_2874(true, true, false, false, true);
    public static final class_2874 standin$THE_END = new class_2874(false, false, true, false, false);
    private final boolean ultrawarm;
    private final boolean hasCeiling;
    private final boolean hasEnderDragonFight;
    private final boolean bedWorks;
    private final boolean respawnAnchorWorks;
    private class_2874(boolean ultrawarm, boolean hasCeiling, boolean hasEnderDragonFight, boolean bedWorks, boolean respawnAnchorWorks) { this.ultrawarm = ultrawarm; this.hasCeiling = hasCeiling; this.hasEnderDragonFight = hasEnderDragonFight; this.bedWorks = bedWorks; this.respawnAnchorWorks = respawnAnchorWorks; }
    public boolean method_27998() { return this.hasCeiling; }
    public boolean method_27999() { return this.ultrawarm; }
    public boolean method_28540() { return this.hasEnderDragonFight; }
    public boolean method_29956() { return this.bedWorks; }
    public boolean method_29957() { return this.respawnAnchorWorks; }
    /**
     * Keeps only the seed; the real DimensionType builds a full generator.
     */
    private static class_2794 method_28535(long seed) { return new class_2794(seed); }
    private static class_2794 method_28533(long seed) { return new class_2794(seed); }
}
