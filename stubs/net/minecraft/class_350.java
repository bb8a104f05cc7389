// Stands in for Minecraft 1.16.1's client.gui.widget.EntryListWidget (net.minecraft.class_350).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Entry hit testing, scroll clamping, row placement, the hover test and the routing of clicks,
 * releases and scroll-wheel input all match the game. Rendering does less: it only calls the
 * background hook and then draws each row that overlaps the top-to-bottom span. There is no
 * background texture, header, edge shadow, selection outline or scrollbar, so the flags for
 * showing the selection and the header change nothing on screen, although the header height still
 * shifts every row down. The game draws all of these around the same entry rows.
 */
public abstract class class_350<E extends class_350.class_351<E>> extends class_362 implements class_4068 {
    protected final class_310 field_22740;
    protected final int field_22741;
    private final List<E> children = new Entries();
    protected int field_22742;
    protected int field_22743;
    protected int field_19085;
    protected int field_19086;
    protected int field_19087;
    protected int field_19088;
    protected boolean field_22744 = true;
    private double scrollAmount;
    private boolean renderSelection = true;
    private boolean renderHeader;
    protected int field_22748;
    private E selected;

    public class_350(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
        this.field_22740 = client;
        this.field_22742 = width;
        this.field_22743 = height;
        this.field_19085 = top;
        this.field_19086 = bottom;
        this.field_22741 = itemHeight;
        this.field_19088 = 0;
        this.field_19087 = width;
    }

    public void method_29344(boolean renderSelection) {
        this.renderSelection = renderSelection;
    }

    protected void method_25315(boolean renderHeader, int headerHeight) {
        this.renderHeader = renderHeader;
        this.field_22748 = renderHeader ? headerHeight : 0;
    }

    public int method_25322() {
        return 220;
    }

    public E method_25334() {
        return this.selected;
    }

    public void method_25313(E entry) {
        this.selected = entry;
    }

    @Override
    public final List<E> method_25396() {
        return this.children;
    }

    protected final void method_25339() {
        this.children.clear();
    }

    protected void method_25314(Collection<E> entries) {
        this.children.clear();
        this.children.addAll(entries);
    }

    protected E method_25326(int index) {
        return this.children.get(index);
    }

    protected int method_25321(E entry) {
        this.children.add(entry);
        return this.children.size() - 1;
    }

    protected int method_25340() {
        return this.children.size();
    }

    protected final E method_25308(double x, double y) {
        int half = this.method_25322() / 2;
        int center = this.field_19088 + this.field_22742 / 2;
        int minX = center - half;
        int maxX = center + half;
        int offset = (int) Math.floor(y - this.field_19085) - this.field_22748 + (int) this.scrollAmount - 4;
        int index = offset / this.field_22741;
        return x < this.method_25329() && x >= minX && x <= maxX && index >= 0 && offset >= 0
                && index < this.method_25340() ? this.children.get(index) : null;
    }

    public void method_25323(int width, int height, int top, int bottom) {
        this.field_22742 = width;
        this.field_22743 = height;
        this.field_19085 = top;
        this.field_19086 = bottom;
        this.field_19088 = 0;
        this.field_19087 = width;
    }

    public void method_25333(int left) {
        this.field_19088 = left;
        this.field_19087 = left + this.field_22742;
    }

    protected void method_25319(int x, int y) {
    }

    protected int method_25317() {
        return this.method_25340() * this.field_22741 + this.field_22748;
    }

    protected void method_25325(class_4587 matrices) {
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25325(matrices);
        int x = this.method_25342();
        int y = this.field_19085 + 4 - (int) this.scrollAmount;
        this.method_25311(matrices, x, y, mouseX, mouseY, delta);
    }

    public double method_25341() {
        return this.scrollAmount;
    }

    public void method_25307(double amount) {
        this.scrollAmount = Math.max(0.0, Math.min(amount, this.method_25331()));
    }

    public int method_25331() {
        return Math.max(0, this.method_25317() - (this.field_19086 - this.field_19085 - 4));
    }

    protected int method_25329() {
        return this.field_22742 / 2 + 124;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!this.method_25405(mouseX, mouseY)) {
            return false;
        }
        E entry = this.method_25308(mouseX, mouseY);
        if (entry != null) {
            if (entry.method_25402(mouseX, mouseY, button)) {
                this.method_25395(entry);
                this.method_25398(true);
                return true;
            }
        } else if (button == 0) {
            this.method_25319((int) (mouseX - this.method_25342()), (int) (mouseY - this.field_19085) + (int) this.scrollAmount - 4);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.method_25399() != null) {
            this.method_25399().method_25406(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        this.method_25307(this.scrollAmount - amount * this.field_22741 / 2.0);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseY >= this.field_19085 && mouseY <= this.field_19086 && mouseX >= this.field_19088 && mouseX <= this.field_19087;
    }

    protected void method_25311(class_4587 matrices, int x, int y, int mouseX, int mouseY, float delta) {
        E hoveredEntry = this.method_25405(mouseX, mouseY) ? this.method_25308(mouseX, mouseY) : null;
        for (int i = 0; i < this.method_25340(); i++) {
            int rowTop = this.method_25337(i);
            int rowBottom = rowTop + this.field_22741;
            if (rowBottom >= this.field_19085 && rowTop <= this.field_19086) {
                E entry = this.method_25326(i);
                entry.method_25343(matrices, i, rowTop, this.method_25342(), this.method_25322(), this.field_22741 - 4, mouseX, mouseY, Objects.equals(hoveredEntry, entry), delta);
            }
        }
    }

    public int method_25342() {
        return this.field_19088 + this.field_22742 / 2 - this.method_25322() / 2 + 2;
    }

    protected int method_25337(int index) {
        return this.field_19085 + 4 - (int) this.scrollAmount + index * this.field_22741 + this.field_22748;
    }

    public boolean method_25316() {
        return false;
    }

    /** For the host: the middle of an entry's row, {x, y}, or null when the entry is not in this list. */
    public int[] standin$entryCenter(class_364 entry) {
        int index = this.children.indexOf(entry);
        return index < 0 ? null : new int[] {this.field_19088 + this.field_22742 / 2, this.method_25337(index) + (this.field_22741 - 4) / 2};
    }

    @SuppressWarnings("unchecked")
    public E method_25336() {
        return (E) super.method_25399();
    }

    private class Entries extends AbstractList<E> {
        private final List<E> entries = new ArrayList<>();

        @Override
        public E get(int index) {
            return this.entries.get(index);
        }

        @Override
        public int size() {
            return this.entries.size();
        }

        @Override
        public E set(int index, E entry) {
            entry.field_22752 = class_350.this;
            return this.entries.set(index, entry);
        }

        @Override
        public void add(int index, E entry) {
            entry.field_22752 = class_350.this;
            this.entries.add(index, entry);
        }

        @Override
        public E remove(int index) {
            return this.entries.remove(index);
        }
    }

    public abstract static class class_351<E extends class_350.class_351<E>> implements class_364 {
        protected class_350<E> field_22752;

        public abstract void method_25343(class_4587 matrices, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta);

        @Override
        public boolean method_25405(double mouseX, double mouseY) {
            return Objects.equals(this.field_22752.method_25308(mouseX, mouseY), this);
        }
    }
}
