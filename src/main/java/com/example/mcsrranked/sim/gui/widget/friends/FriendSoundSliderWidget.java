/*
 * A slider over 0 to 1 for a friend sound setting, read through the getter and written through the
 * setter, with a whole-percent label. Releasing the slider plays a preview of the message-received
 * sound.
 */
package com.example.mcsrranked.sim.gui.widget.friends;

import com.example.mcsrranked.sim.client.FriendClientSounds;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.widget.options.OptionSliderWidget;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2585;
import net.minecraft.class_4587;

public final class FriendSoundSliderWidget extends OptionSliderWidget {
    public FriendSoundSliderWidget(int x, int y, int width, Supplier<Float> getter, Consumer<Float> setter) {
        super(
                () -> new class_2585(Math.round(getter.get() * 100f) + "%"),
                value -> setter.accept(value.floatValue()),
                getter.get(),
                0.0,
                1.0
        );
        setDimension(x, y, width);
        // Steps of 0.05 give 21 positions from 0% to 100%, in 5% increments.
        setSteps(0.05);
        field_22763 = true;
        field_22764 = true;
    }

    @Override
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
        RenderUtils.prepareWidgetRenderState();
        super.method_25359(matrices, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The preview plays only when the superclass reports the release as handled.
        boolean released = super.method_25406(mouseX, mouseY, button);
        if (released) {
            FriendClientSounds.previewMessageReceived();
        }
        return released;
    }
}
