package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.overlay.RankedTooltipOverlay;

import java.util.Locale;

import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;

/**
 * A player's country code; "xx" means none.
 */
public final class SimPlayerCountry {
    private final String code;

    private SimPlayerCountry(String code) {
        this.code = code;
    }

    public static SimPlayerCountry of(String code) {
        return new SimPlayerCountry(code == null || code.trim().isEmpty() ? "xx" : code.trim());
    }

    public String getCode() {
        return code;
    }

    /**
     * Draws textures/flags/<code>.png at w x h, with the code as tooltip when a screen is given and
     * the mouse is over it. Returns false, drawing nothing, for no country.
     */
    public static boolean renderCountryFlag(SimPlayerCountry country, class_4587 ms, int x, int y, int w, int h,
                                            @Nullable RankedScreen screen, int mouseX, int mouseY) {
        class_310 client = class_310.method_1551();
        if (client == null || country == null || "xx".equalsIgnoreCase(country.code)) {
            return false;
        }
        client.method_1531().method_22813(GuiIdentifiers.flag(country.code));
        class_332.method_25293(ms, x, y, w, h, 0.0F, 0.0F, w, h, w, h);
        if (screen != null && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) {
            screen.addOverlay(new RankedTooltipOverlay.Builder()
                    .setText(new class_2585(country.code.toUpperCase(Locale.ROOT)))
                    .build(screen));
        }
        return true;
    }
}
