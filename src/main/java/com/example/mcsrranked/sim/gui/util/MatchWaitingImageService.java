/*
 * Keeps one background texture under TEXTURE_ID matched to the current match's waiting-image URL.
 * syncFromMatch compares the trimmed URL with loadedUrl. A new URL is recorded at once and
 * downloaded on THREAD_EXECUTOR, and the decoded image is passed back through client.execute,
 * where registerTexture keeps it only if loadedUrl still equals that URL. loadedUrl is the shared
 * state: clear() and a failed download reset it to "" so the next sync starts again. drawCover
 * draws whatever texture is under TEXTURE_ID across the given area.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Downloads and registers the waiting-screen background image for the current match.
 */
public final class MatchWaitingImageService {
    public static final class_2960 TEXTURE_ID =
            new class_2960("mcsrranked-simulator", "match_waiting_custom");

    /**
     * The URL last requested, which is not necessarily finished downloading; "" means none. It is
     * volatile because the executor thread writes it in loadFromUrl's catch block while other
     * threads read it.
     */
    private static volatile String loadedUrl = "";

    private MatchWaitingImageService() {
    }

    public static void syncFromMatch(OnlineMatch match) {
        if (match == null) {
            clear();
            return;
        }

        String url = match.getOption().getWaitingImageUrl();
        if (url == null || url.trim().isEmpty()) {
            clear();
            return;
        }
        url = url.trim();
        // Returns even while the download for this URL is still in flight, so repeated syncs never
        // start duplicate requests.
        if (url.equals(loadedUrl)) {
            return;
        }
        // Set before submitting, so a later call with another URL makes this download's result
        // fail the check in loadFromUrl and be closed instead of registered.
        loadedUrl = url;
        final String targetUrl = url;
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> loadFromUrl(targetUrl));
    }

    public static class_2960 getLoadedTextureId() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return null;
        }
        // TEXTURE_ID is returned only when the method_4619 lookup finds an object for it; null
        // tells drawCover there is nothing to draw.
        return client.method_1531().method_4619(TEXTURE_ID) != null ? TEXTURE_ID : null;
    }

    public static void drawCover(class_4587 matrices, int width, int height) {
        class_310 client = class_310.method_1551();
        class_2960 id = getLoadedTextureId();
        if (client == null || id == null || width <= 0 || height <= 0) {
            return;
        }
        class_1044 texture = client.method_1531().method_4619(id);
        // Only a class_1043 exposes the image through method_4525, and its size is needed below.
        if (!(texture instanceof class_1043)) {
            return;
        }
        class_1011 image = ((class_1043) texture).method_4525();
        if (image == null) {
            return;
        }

        client.method_1531().method_22813(id);
        RenderSystem.enableBlend();

        int imgW = image.method_4307();
        int imgH = image.method_4323();
        // The full image size is passed both as the source region and as the texture size, along
        // with the target width and height.
        class_332.method_25293(matrices, 0, 0, width, height,
                0.0F, 0.0F, imgW, imgH, imgW, imgH);

        RenderSystem.disableBlend();
    }

    private static void loadFromUrl(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts of 8 s to connect and 12 s to read; the call blocks the executor thread,
            // not the caller of syncFromMatch.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(12000);
            conn.setRequestProperty("User-Agent", "MCSRRankedSimulator/1.0");
            try (InputStream in = conn.getInputStream()) {
                class_1011 image = class_1011.method_4309(in);
                class_310 client = class_310.method_1551();
                if (client == null) {
                    // No client is available to take the image, so it is closed here.
                    image.close();
                    return;
                }
                client.execute(() -> {
                    // Only the image for the URL still requested is registered.
                    if (url.equals(loadedUrl)) {
                        registerTexture(image);
                    } else {
                        image.close();
                    }
                });
            }
        } catch (Exception e) {
            // A failed download of the URL still requested clears it, so a later sync retries.
            if (url.equals(loadedUrl)) loadedUrl = "";
        }
    }

    /**
     * Runs inside client.execute. Any existing entry under TEXTURE_ID is removed with method_4615
     * before the new class_1043 wrapping the image is stored under the same id. The image is not
     * closed because it goes to the new texture.
     */
    private static void registerTexture(class_1011 image) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            image.close();
            return;
        }
        if (client.method_1531().method_4619(TEXTURE_ID) != null) {
            client.method_1531().method_4615(TEXTURE_ID);
        }
        client.method_1531().method_4616(TEXTURE_ID, new class_1043(image));
    }

    private static void clear() {
        // Returns when nothing is loaded or pending. Resetting loadedUrl first makes a download
        // still in flight close its image instead of registering it. The removal is queued with
        // client.execute, like registration.
        if (loadedUrl.isEmpty()) {
            return;
        }
        loadedUrl = "";
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            if (client.method_1531().method_4619(TEXTURE_ID) != null) {
                client.method_1531().method_4615(TEXTURE_ID);
            }
        });
    }
}
