/*
 * Lets the user rename a saved replay, open the folder that holds it, and view the match info when
 * the replay's metadata has a match ID. The name field's text listener enables the save button
 * only for a changed, non-empty name. Saving passes the text to ReplayRecordFile.setName and logs
 * any failure. Everything is rebuilt on each initialisation, and the typed text is carried over.
 */
package com.example.mcsrranked.sim.gui.screen.match.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.UserMatchInfoScreen;
import com.example.mcsrranked.sim.replay.file.ReplayRecordFile;

import java.io.IOException;

import net.minecraft.class_156;
import net.minecraft.class_2588;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class ReplayEditScreen extends RankedScreen {
    private final ReplayRecordFile recordFile;

    private class_342 replayNameField;
    private class_4185 saveButton;
    private class_4185 matchInfoButton;

    public ReplayEditScreen(class_437 parent, ReplayRecordFile recordFile) {
        super(parent, new class_2588("projectelo.title.edit_replay"));
        this.recordFile = recordFile;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Keep the typed name across re-initialisation (e.g. window resize)
        String beforeText = this.replayNameField == null ? null : this.replayNameField.method_1882();
        // A new field is created on every initialisation, so the previous field's text must be
        // read before the old reference is replaced.
        this.replayNameField = new class_342(this.field_22793, this.field_22789 / 2 - 100, this.field_22790 / 2 - 60, 200, 20, RankedScreenTexts.WORLD_NAME.text());
        this.replayNameField.method_1880(64);
        // The text is set before the listener is attached, so the listener cannot run against
        // saveButton before that button is assigned a few lines below.
        this.replayNameField.method_1852(beforeText == null ? this.recordFile.getName() : beforeText);
        // Save is enabled only when the text is non-empty and differs from the file's current
        // name. Typing the name back to its original value turns it off again.
        this.replayNameField.method_1863((string) -> this.saveButton.field_22763 = !string.equals(this.recordFile.getName()) && !string.isEmpty());
        this.method_25429(this.replayNameField);

        this.saveButton = (class_4185) method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 - 60 + 24, 200, 20, new class_2588("projectelo.text.change_replay_name"), button -> {
            try {
                // A failed rename is logged rather than thrown, and the button is disabled either
                // way. The user has to change the text again to retry.
                this.recordFile.setName(this.replayNameField.method_1882());
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Failed to rename replay", e);
            }
            this.saveButton.field_22763 = false;
        }));
        // The button starts disabled on every initialisation, including when typed text was
        // carried over.
        this.saveButton.field_22763 = false;

        method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 - 60 + 56, 200, 20, new class_2588("projectelo.text.open_replay_folder"), button -> {
            // On the OS matched by field_1133, explorer.exe from the WINDIR directory is started
            // with /select, so the replay file itself is selected. Everywhere else, the parent
            // directory is handed to method_672.
            if (class_156.method_668() == class_156.class_158.field_1133) {
                String explorer = System.getenv("WINDIR") + "\\explorer.exe";
                try {
                    new ProcessBuilder(explorer, "/select,", this.recordFile.getFile().toPath().toString()).start();
                } catch (IOException e) {
                    MCSRRankedSimulatorMod.LOGGER.warn("Failed to open replay folder", e);
                }
            } else {
                class_156.method_668().method_672(this.recordFile.getFile().getParentFile());
            }
        }));

        this.matchInfoButton = (class_4185) method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 - 60 + 78, 200, 20, new class_2588("projectelo.button.check_match_info"), button -> {
            // The match ID is checked again at click time, on top of the enabled flag set below.
            if (field_22787 != null && this.recordFile.getMeta().getMatchID() != null) field_22787.method_1507(new UserMatchInfoScreen(this, this.recordFile.getMeta().getMatchID()));
        }));
        // Enabled only when the replay's metadata has a match ID.
        this.matchInfoButton.field_22763 = this.recordFile.getMeta().getMatchID() != null;

        method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 40, 200, 20, new class_2588("gui.cancel"), button -> method_25419()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);

        // The name field is drawn separately before the superclass render, which then draws the
        // buttons over it.
        this.replayNameField.method_25394(matrices, mouseX, mouseY, delta);
        super.method_25394(matrices, mouseX, mouseY, delta);

        drawCenteredTextWithShadow(matrices, field_22785, getTitleCenter(), 12, 0xFFFFFF);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.replayNameField.method_1865();
    }
}
