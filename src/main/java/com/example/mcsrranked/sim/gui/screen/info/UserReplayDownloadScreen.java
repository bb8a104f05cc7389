/*
 * Lets the player name a replay of the match given by matchID and download it without freezing the
 * screen. Each edit of the name field re-checks the name with ReplayManager.isValidReplayName and
 * the isDownloading flag to decide whether the download button is usable. Pressing it sets
 * isDownloading and fetches the file on a new thread. The result is then handed back to the client
 * thread, which either shows a success toast and closes the screen or shows a failure toast and
 * unlocks the button for another try.
 */
package com.example.mcsrranked.sim.gui.screen.info;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.replay.file.ReplayManager;

import java.io.File;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_342;
import net.minecraft.class_370;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class UserReplayDownloadScreen extends RankedScreen {
    private final int matchID;
    private boolean isDownloading = false;
    private class_4185 downloadButton;
    private class_342 replayNameField;

    public UserReplayDownloadScreen(class_437 screen, int matchID) {
        super(screen, class_2585.field_24366);
        this.matchID = matchID;
    }

    @Override
    protected void method_25426() {
        if (this.field_22787 != null) {
            this.field_22787.field_1774.method_1462(true);
        }
        this.replayNameField = this.method_25429(new class_342(this.field_22793, this.field_22789 / 2 - 60, this.field_22790 / 2 - 25, 120, 20, class_2585.field_24366));
        this.replayNameField.method_1880(64);
        this.replayNameField.method_1863((text) -> {
            // Runs on every text change, so the button stays locked while a download is in flight
            // even if the name is valid, preventing a second concurrent request.
            this.downloadButton.field_22763 = ReplayManager.isValidReplayName(text) && !this.isDownloading;
        });
        this.downloadButton = this.method_25411(new class_4185(this.field_22789 / 2 - 60, this.field_22790 / 2, 120, 20, new class_2588("projectelo.button.download"), (button) -> {
            this.isDownloading = true;
            button.field_22763 = false;
            // The download runs off the client thread so rendering keeps going, and its outcome is
            // passed through field_22787.execute so toasts and widget changes happen back on the
            // client thread.
            new Thread(() -> {
                File downloadable = ReplayManager.downloadReplayFile(this.matchID, this.replayNameField.method_1882(), false);
                assert this.field_22787 != null;
                this.field_22787.execute(() -> {
                    // A null File from downloadReplayFile is treated as failure and picks the
                    // error toast.
                    if (downloadable != null) {
                        class_370.method_27024(this.field_22787.method_1566(), class_370.class_371.field_25039, new class_2588("projectelo.toast.success"), new class_2588("projectelo.toast.replay_download_success"));
                        this.method_25419();
                    } else {
                        class_370.method_27024(this.field_22787.method_1566(), class_370.class_371.field_23774, new class_2588("projectelo.toast.failed"), new class_2588("projectelo.toast.downloading_replay_failed"));
                        // Clearing isDownloading and re-enabling the button lets the user edit the
                        // name and retry.
                        this.isDownloading = false;
                        button.field_22763 = true;
                    }
                });
            }).start();
        }));
        // Starts locked until the name-field listener above approves a name.
        this.downloadButton.field_22763 = false;
        this.method_25411(new class_4185(this.field_22789 / 2 - 60, this.field_22790 / 2 + 35, 120, 20, RankedScreenTexts.CANCEL.text(), (button) -> this.method_25419()));
        this.method_20085(this.replayNameField);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.replayNameField.method_1865();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        // The label sits 11 pixels above the field's top edge, left-aligned with it.
        method_27535(matrices, this.field_22793, new class_2588("projectelo.text.change_replay_name").method_27693("..."), this.replayNameField.field_22760, this.replayNameField.field_22761 - 11, 0xFFFFFF);
        this.replayNameField.method_25394(matrices, mouseX, mouseY, delta);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
