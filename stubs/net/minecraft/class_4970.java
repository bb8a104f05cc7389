// Stands in for Minecraft 1.16.1's block.AbstractBlock (net.minecraft.class_4970).
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {
    protected final class_3614 field_23151;
    protected final class_2498 field_23155;

    /**
     * Takes material and sound directly; the game passes a Settings object.
     */
    protected class_4970(class_3614 material, class_2498 soundGroup) {
        this.field_23151 = material;
        this.field_23155 = soundGroup;
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> values, Map<Map<class_2769<?>, Comparable<?>>, class_2680> siblings) {
            super(block, values, siblings, class_2680::new);
        }

        public class_2248 method_26204() {
            return this.field_24739;
        }

        public class_3614 method_26207() {
            return this.field_24739.field_23151;
        }

        public boolean method_26215() {
            return this.field_24739.field_23151 == class_3614.field_15959;
        }

        public class_2498 method_26231() {
            return this.field_24739.field_23155;
        }
    }
}
