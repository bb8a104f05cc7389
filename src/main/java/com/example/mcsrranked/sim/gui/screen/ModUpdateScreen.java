/*
 * Offers a one-click download of the newer jar and reports how it went. A click disables the
 * button, shows a downloading status and hands the transfer to the shared background executor. The
 * result is posted back through the client's execute, which clears the downloading flag and swaps
 * the status to success or failure. The button comes back only on failure, so the player can
 * retry. The saved file's name comes from the cached release when its URL matches, else from the
 * jar prefix and version.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.update.ModUpdateGate;
import com.example.mcsrranked.sim.update.ModVersionUtil;
import com.example.mcsrranked.sim.update.ModrinthRelease;
import com.example.mcsrranked.sim.update.UpdateChecker;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Tells that a newer version is required. Download saves the new jar into mods/ (only on the
 * player's click); the ranked menu stays locked until the game restarts.
 */
public class ModUpdateScreen extends RankedScreen {
    private final String downloadUrl;
    private final String version;
    /**
     * Null until a download starts; render draws it only when it is set.
     */
    private class_2561 status;
    /**
     * Read in setup so that rebuilding the buttons, as on a resize mid-download, keeps the new
     * Download button off.
     */
    private boolean downloading;

    public ModUpdateScreen(String downloadUrl, String version, class_437 parent) {
        super(parent, new class_2588("mcsrranked_simulator.update.title").method_27695(class_124.field_1061, class_124.field_1067));
        // Nulls become empty strings, so isEmpty and equals below never see null. An empty URL
        // keeps Download disabled.
        this.downloadUrl = downloadUrl == null ? "" : downloadUrl;
        this.version = version == null ? "" : version;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        class_4185 download = this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 10, 200, 20,
                new class_2588("projectelo.button.download"), button -> startDownload(button)));
        download.field_22763 = !this.downloadUrl.isEmpty() && !this.downloading;
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 34, 200, 20, RankedScreenTexts.BACK.text(), button -> this.close()));
    }

    private void startDownload(class_4185 button) {
        this.downloading = true;
        button.field_22763 = false;
        this.status = new class_2588("mcsrranked_simulator.update.downloading");
        String fileName = resolveFileName();
        // The network transfer runs off the client thread. The status, flag and button are only
        // changed again inside the callback posted back to the client.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            boolean ok = UpdateChecker.downloadUrl(fileName, this.downloadUrl);
            // With no client reference the result is dropped, so the status stays on downloading
            // and the button stays off.
            if (this.field_22787 != null) {
                this.field_22787.execute(() -> {
                    this.downloading = false;
                    this.status = ok
                            ? new class_2588("mcsrranked_simulator.update.downloaded", fileName).method_27692(class_124.field_1060)
                            : new class_2588("mcsrranked_simulator.update.failed").method_27692(class_124.field_1061);
                    // Success leaves the button off because the jar is already saved; failure
                    // re-enables it for another try.
                    button.field_22763 = !ok;
                });
            }
        });
    }

    /** The release's own file name when it is the one offered, else prefix-version.jar. */
    private String resolveFileName() {
        ModrinthRelease release = ModUpdateGate.getCachedModrinthRelease();
        // The URL must match, so a cached release for a different file never names this download.
        // For example, with no match, version 1.2 gives the prefix followed by -1.2.jar.
        if (release != null && release.isValid() && release.getDownloadUrl().equals(this.downloadUrl)) {
            return release.getFileName();
        }
        return ModVersionUtil.JAR_NAME_PREFIX + "-" + this.version + ".jar";
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        method_27534(matrices, this.field_22793, this.field_22785, cx, this.field_22790 / 2 - 50, 0xFFFFFF);
        method_27534(matrices, this.field_22793, new class_2588("mcsrranked_simulator.update.version", ModVersionUtil.getCurrentVersion(), this.version), cx, this.field_22790 / 2 - 30, 0xFFFFFF);
        if (this.status != null) {
            method_27534(matrices, this.field_22793, this.status, cx, this.field_22790 / 2 - 12, 0xFFFFFF);
        }
    }
}
