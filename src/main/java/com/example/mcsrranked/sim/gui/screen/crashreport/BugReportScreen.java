/*
 * Builds the bug-report screen: init places two centred 200 px buttons below the middle of the
 * screen, and render draws the background, the widgets, the title and the wrapped help text above
 * them. The first button creates the game directory's logs folder if it is missing and hands it to
 * the system to open. The second button closes back to the parent.
 */
package com.example.mcsrranked.sim.gui.screen.crashreport;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;

import java.io.File;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

/**
 * Pause-menu "Report bugs": how to report a problem, and a button that opens the game's logs
 * folder so latest.log can be attached.
 */
public class BugReportScreen extends RankedScreen {

    public BugReportScreen(class_437 parent) {
        super(parent, new class_2588("mcsrranked_simulator.bug_report.title"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The logs button sits 20 px below centre and the back button 24 px below that; the x
        // offset of -100 centres each 200 px button.
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 20, 200, 20, new class_2588("mcsrranked_simulator.bug_report.open_logs"), button -> {
            File logs = FabricLoader.getInstance().getGameDir().resolve("logs").toFile();
            // mkdirs runs first so the open call always gets an existing folder, even before any
            // log was written; its result does not matter when the folder already exists.
            logs.mkdirs();
            class_156.method_668().method_672(logs);
        }));
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 44, 200, 20, RankedScreenTexts.BACK.text(), button -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 60, 0xFFFFFF);
        int y = this.field_22790 / 2 - 40;
        // Help text wraps at 80% of the screen width, so a 400 px wide screen gives lines of at
        // most 320 px; each line is centred on its own width and stepped down 10 px, starting 20
        // px under the title.
        for (class_5348 line : this.field_22793.method_1728(new class_2588("mcsrranked_simulator.bug_report.text"), (int) (this.field_22789 * 0.8f))) {
            this.field_22793.method_27517(matrices, line, (this.field_22789 - this.field_22793.method_27525(line)) / 2.0f, y, 0xAAAAAA);
            y += 10;
        }
    }
}
