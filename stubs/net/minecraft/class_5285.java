// Stands in for Minecraft 1.16.1's world.gen.GeneratorOptions (net.minecraft.class_5285).
package net.minecraft;

public class class_5285 {
    private final long field_24526;
    /** getDefaultOptions: a random seed, structures on, and the overworld, nether and End, each generated from that seed. */
    public static class_5285 method_28009() {
        // The game builds each dimension's generator with that dimension's own noise settings;
        // here each gets only the seed.
        long seed = new java.util.Random().nextLong();
        class_2370<class_5363> dimensions = new class_2370<>();
        dimensions.method_10273(0, class_5363.field_25412, new class_5363(() -> class_2874.standin$OVERWORLD, new class_2794(seed)));
        dimensions.method_10273(1, class_5363.field_25413, new class_5363(() -> class_2874.standin$THE_NETHER, new class_2794(seed)));
        dimensions.method_10273(2, class_5363.field_25414, new class_5363(() -> class_2874.standin$THE_END, new class_2794(seed)));
        return new class_5285(seed, true, false, dimensions);
    }
    /** withHardcore: a given seed also goes to every dimension's generator, as the game's does. */
    public class_5285 method_28024(boolean hardcore, java.util.OptionalLong seed) {
        class_2370<class_5363> dimensions = this.options;
        if (seed.isPresent()) {
            dimensions = new class_2370<>();
            for (java.util.Map.Entry<class_5321<class_5363>, class_5363> entry : this.options.byKey.entrySet()) {
                // Every dimension gets a new class_2794 here, whereas the game keeps each
                // generator's kind and only reseeds it.
                dimensions.method_10273(this.options.method_10249(entry.getValue()), entry.getKey(), new class_5363(entry.getValue().method_29566(), new class_2794(seed.getAsLong())));
            }
        }
        return new class_5285(seed.orElse(this.field_24526), this.generateStructures, this.bonusChest && !hardcore, dimensions);
    }
    public boolean method_28029() { return this.generateStructures; }
    public boolean method_28030() { return this.bonusChest; }
    public class_5285 method_28037() { return new class_5285(this.field_24526, !this.generateStructures, this.bonusChest, this.options); }
    public class_5285 method_28038() { return new class_5285(this.field_24526, this.generateStructures, !this.bonusChest, this.options); }
    public class_2370<class_5363> method_28609() { return this.options; }
    public final java.util.Optional<String> legacyCustomOptions = java.util.Optional.empty();
    private final class_2370<class_5363> options;
    private final boolean generateStructures;
    private final boolean bonusChest;
    public class_5285(long seed, boolean generateStructures, boolean bonusChest, class_2370<class_5363> options) { this.field_24526 = seed; this.generateStructures = generateStructures; this.bonusChest = bonusChest; this.options = options; }
    public long method_28028() { return this.field_24526; }
    private class_5285 method_29573(class_2370<class_5363> options) { return new class_5285(this.field_24526, this.generateStructures, this.bonusChest, options); }
}
