// Stands in for Minecraft 1.16.1's client.network.ClientCommandSource (net.minecraft.class_637).
package net.minecraft;

public class class_637 implements class_2172 {
    private final class_310 client;
    public class_637(class_634 networkHandler, class_310 client) { this.client = client; }
    public java.util.Collection<String> method_9269() { class_239 target = this.client.field_1765; return target != null && target.method_17783() == class_239.class_240.field_1331 ? java.util.Collections.singleton("@e") : java.util.Collections.emptyList(); }
    // These two read field_1765 only for the mixin that wraps that read: they always suggest "~ ~ ~".
    public java.util.Collection<String> method_17771() { class_239 target = this.client.field_1765; return java.util.Collections.singleton("~ ~ ~"); }
    public java.util.Collection<String> method_17772() { class_239 target = this.client.field_1765; return java.util.Collections.singleton("~ ~ ~"); }
}
