// Stands in for Minecraft 1.16.1's util.Identifier (net.minecraft.class_2960).
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    protected final String field_13353;
    protected final String field_13355;

    public class_2960(String id) {
        // Characters are not checked; the real Identifier throws InvalidIdentifierException on
        // invalid ones.
        int colon = id.indexOf(':');
        this.field_13353 = colon > 0 ? id.substring(0, colon) : "minecraft";
        this.field_13355 = colon >= 0 ? id.substring(colon + 1) : id;
    }

    public class_2960(String namespace, String path) {
        this.field_13353 = namespace == null || namespace.isEmpty() ? "minecraft" : namespace;
        this.field_13355 = path;
    }

    public String method_12832() {
        return this.field_13355;
    }

    public String method_12836() {
        return this.field_13353;
    }

    @Override
    public String toString() {
        return this.field_13353 + ":" + this.field_13355;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.field_13353.equals(this.field_13353) && id.field_13355.equals(this.field_13355);
    }

    @Override
    public int hashCode() {
        return 31 * this.field_13353.hashCode() + this.field_13355.hashCode();
    }

    @Override
    public int compareTo(class_2960 other) {
        int i = this.field_13355.compareTo(other.field_13355);
        return i != 0 ? i : this.field_13353.compareTo(other.field_13353);
    }
}
