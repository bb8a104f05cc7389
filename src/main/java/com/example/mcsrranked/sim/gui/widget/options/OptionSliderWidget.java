/*
 * A horizontal slider that maps its position onto a range between a minimum and a maximum,
 * optionally snaps the result to a step, and passes each new value to a consumer the caller
 * supplies. The label is re-read from a supplier whenever the message is refreshed, so the caller
 * keeps the real option state and the widget only reflects it. Position and width start at zero,
 * so setDimension must be called after construction. Tooltips are built only when renderTooltip
 * runs, and are wrapped to 70% of the scaled window width.
 */
package com.example.mcsrranked.sim.gui.widget.options;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

public class OptionSliderWidget extends class_357 {
    private final Supplier<class_2561> messageUpdater;
    private final Consumer<Double> updateValue;
    private final double minValue;
    private final double maxValue;
    private final Supplier<List<? extends class_5348>> tooltipSupplier;
    /**
     * Null until setSteps is called; null means values are passed on without snapping.
     */
    private Double steps;

    public OptionSliderWidget(Supplier<class_2561> messageUpdater, Consumer<Double> updateValue, double optionValue, double minValue, double maxValue) {
        // With no tooltip the supplier yields an empty list, which renderTooltip treats as nothing
        // to draw.
        this(messageUpdater, updateValue, optionValue, minValue, maxValue, ImmutableList::of);
    }

    public OptionSliderWidget(Supplier<class_2561> messageUpdater, Consumer<Double> updateValue, double optionValue, double minValue, double maxValue, class_2561 tooltip) {
        this(messageUpdater, updateValue, optionValue, minValue, maxValue, () -> Lists.newArrayList(tooltip));
    }

    public OptionSliderWidget(Supplier<class_2561> messageUpdater, Consumer<Double> updateValue, double optionValue, double minValue, double maxValue, Supplier<List<? extends class_5348>> tooltipSupplier) {
        // Normalizes the starting value, e.g. optionValue 5 in 0..10 gives 0.5; values outside the
        // range clamp to 0 or 1. This needs maxValue to differ from minValue.
        super(0, 0, 0, 20, messageUpdater.get(), class_3532.method_15350((optionValue - minValue) / (maxValue - minValue), 0.0, 1.0));
        this.messageUpdater = messageUpdater;
        this.updateValue = updateValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.tooltipSupplier = tooltipSupplier;
    }

    /**
     * Returns this so the call can be chained after construction; the height stays at the 20
     * passed to super.
     */
    public OptionSliderWidget setDimension(int x, int y, int width) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        return this;
    }

    public OptionSliderWidget setSteps(double steps) {
        this.steps = steps;
        return this;
    }

    @Override
    protected void method_25346() {
        this.method_25355(this.messageUpdater.get());
    }

    @Override
    protected void method_25344() {
        // Maps the normalized position back onto the range, e.g. 0.25 over 2..10 gives 4.0; with
        // steps 0.5, a raw 4.3 becomes round(8.6) = 9, then 9 * 0.5 = 4.5.
        double resultValue = this.field_22753 * (this.maxValue - this.minValue) + this.minValue;
        this.updateValue.accept(steps != null ? Math.round(resultValue / steps) * steps : resultValue);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Left and top edges count as inside and right and bottom edges as outside; an inactive
        // widget never reports the mouse as over it.
        return this.field_22763 && mouseX >= this.field_22760 && mouseY >= this.field_22761 && mouseX < this.field_22760 + this.field_22758 && mouseY < this.field_22761 + this.field_22759;
    }

    public void renderTooltip(class_4587 matrices, int mouseX, int mouseY) {
        List<? extends class_5348> supplierList = this.tooltipSupplier.get();
        if (supplierList.isEmpty()) return;
        List<class_2561> toolTipList = Lists.newArrayList();

        class_310 client = class_310.method_1551();
        // E.g. a scaled width of 400 wraps tooltip lines at 280.
        int wrapWidth = (int) (client.method_22683().method_4486() * 0.7f);

        for (class_5348 renderable : supplierList) {
            for (class_5348 line : client.field_1772.method_1728(renderable, wrapWidth)) {
                // Wrapped pieces that are not already text components are rebuilt as literal text
                // from their string, so the list matches the type the screen's tooltip call takes.
                toolTipList.add(line instanceof class_2561 ? (class_2561) line : new class_2585(line.getString()));
            }
        }

        // Tooltips are only drawn while a screen is open.
        if (client.field_1755 != null) {
            client.field_1755.method_25417(matrices, toolTipList, mouseX, mouseY);
        }
    }
}
