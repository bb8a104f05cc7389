/*
 * Holds one translation key per constant and builds a new translatable text from it on every call,
 * so getString and asText each go through text() afresh. Only ON and OFF get the extra
 * method_27692 formatting.
 */
package com.example.mcsrranked.sim.gui;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;

/**
 * Translation-backed texts for QueUI screens.
 * Keys outside projectelo.* are looked up under projectelo.vanilla.*.
 */
public enum RankedScreenTexts {
    CANCEL("gui.cancel"),
    DONE("gui.done"),
    ON("options.on"),
    OFF("options.off"),
    SHOW("projectelo.button.show"),
    HIDE("projectelo.button.hide"),
    BACK("gui.back"),
    MISC("gamerule.category.misc"),
    GENERAL("stat.generalButton"),
    STATS("gui.stats"),
    NONE("gui.none"),
    YES("gui.yes"),
    NO("gui.no"),
    PROCEED("gui.proceed"),
    ACCESSIBILITY("options.accessibility"),
    EDIT("selectWorld.edit"),
    DELETE("selectWorld.delete"),
    FAILED("optimizeWorld.stage.failed"),
    GAME_MENU("menu.game"),
    WORLD_NAME("selectWorld.enterName");

    private final String key;

    RankedScreenTexts(String key) {
        this.key = key;
    }

    public class_2561 text() {
        // For example CANCEL's gui.cancel becomes projectelo.vanilla.gui.cancel, while SHOW's
        // projectelo.button.show is used as it stands.
        class_2588 t = key.startsWith("projectelo.")
            ? new class_2588(key)
            : new class_2588("projectelo.vanilla." + key);
        if (this == ON) {
            return t.method_27692(class_124.field_1060);
        }
        if (this == OFF) {
            return t.method_27692(class_124.field_1061);
        }
        return t;
    }

    public String getTextKey() {
        // Returns the stored key without the projectelo.vanilla. prefix that text() may add.
        return this.key;
    }

    public String getString() {
        return text().getString();
    }

    public class_2561 asText() {
        return text();
    }
}
