/*
 * Keeps user-chosen images as textures, at most one per background type. apply checks that a
 * picked file decodes, copies it under the config directory and loads it again. reloadAll and
 * resetAll go over every type, while load and unload keep LOADED and SIZES in step with the
 * client's texture manager. The draw methods read those maps: drawTextureCover scales an image to
 * cover a box and crops it around the centre, and drawCover falls back to built-in textures when
 * no custom image is loaded.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * One user image per background type, stored as configDir/mcsrranked_backgrounds/type.png and
 * registered as a texture. Texture work runs on the client thread.
 */
public final class CustomBackgroundService {
    /**
     * Folder under the config directory that holds one lower-case type.png file per type.
     */
    private static final String DIR = "mcsrranked_backgrounds";
    /**
     * Assumed size of the built-in backgrounds, used when SIZES has no entry for a texture.
     */
    private static final int BUILTIN_W = 1920;
    private static final int BUILTIN_H = 1080;

    /**
     * Maps each type to its registered texture id; a type is absent when no custom image is
     * loaded, which makes drawCover fall back to the built-in texture.
     */
    private static final Map<SimulatorOptions.BackgroundType, class_2960> LOADED = new EnumMap<>(SimulatorOptions.BackgroundType.class);
    /** Image size of each registered texture, for the cover crop. */
    private static final Map<class_2960, int[]> SIZES = new HashMap<>();

    private CustomBackgroundService() {
    }

    /**
     * The same path is used for storing, loading and deleting, so each type maps to one file, for
     * example BLUR to mcsrranked_backgrounds/blur.png; Locale.ROOT keeps the lower-casing the same
     * in every locale.
     */
    private static Path getFile(SimulatorOptions.BackgroundType type) {
        return FabricLoader.getInstance().getConfigDir().resolve(DIR)
                .resolve(type.name().toLowerCase(Locale.ROOT) + ".png");
    }

    /**
     * The id path comes from the type name, so loading a type again reuses the same id and
     * replaces its texture.
     */
    private static class_2960 textureIdFor(SimulatorOptions.BackgroundType type) {
        return new class_2960("mcsrranked-simulator", "custom_background/" + type.name().toLowerCase(Locale.ROOT));
    }

    /** Registers every stored image; types without a file are left unloaded. */
    public static void reloadAll() {
        for (SimulatorOptions.BackgroundType type : SimulatorOptions.BackgroundType.values()) {
            // Each type is unloaded first, so a file deleted since the last load leaves no texture
            // behind.
            unload(type);
            Path file = getFile(type);
            // Missing files are skipped quietly; only a file that exists but fails to load is
            // logged.
            if (Files.isRegularFile(file) && !load(type, file)) {
                MCSRRankedSimulatorMod.LOGGER.warn("Custom background {} could not be loaded", file);
            }
        }
    }

    /**
     * Copies the image into place for this type and registers it. Returns false, keeping the
     * previous image, when the file is not a readable PNG.
     */
    public static boolean apply(SimulatorOptions.BackgroundType type, Path source) {
        try (InputStream in = Files.newInputStream(source)) {
            // The source is decoded and the image closed at once, so an unreadable file is
            // rejected before anything on disk changes; runtime decode errors are rejected too.
            class_1011.method_4309(in).close();
        } catch (IOException | RuntimeException e) {
            return false;
        }
        Path target = getFile(type);
        try {
            Files.createDirectories(target.getParent());
            // REPLACE_EXISTING overwrites this type's previous file; if the copy fails, the error
            // is logged, false is returned and the old texture stays registered.
            Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Could not store custom background {}", target, e);
            return false;
        }
        // The old texture is released before the new one is registered under the same id.
        unload(type);
        return load(type, target);
    }

    /** Drops every custom image and deletes the stored files. */
    public static void resetAll() {
        for (SimulatorOptions.BackgroundType type : SimulatorOptions.BackgroundType.values()) {
            unload(type);
            try {
                // Deletion is tried for every type, even ones with nothing loaded, and a failure
                // is logged without stopping the loop.
                Files.deleteIfExists(getFile(type));
            } catch (IOException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Could not delete custom background {}", getFile(type), e);
            }
        }
    }

    public static class_2960 getLoadedTextureId(SimulatorOptions.BackgroundType type) {
        // A null type and an unloaded type both give null.
        return type == null ? null : LOADED.get(type);
    }

    private static boolean load(SimulatorOptions.BackgroundType type, Path file) {
        class_310 client = class_310.method_1551();
        // Without a client instance nothing is registered, and the caller gets false.
        if (client == null) {
            return false;
        }
        try (InputStream in = Files.newInputStream(file)) {
            class_1011 image = class_1011.method_4309(in);
            class_2960 id = textureIdFor(type);
            // The pixel size is recorded so drawTextureCover can crop by the real image size; the
            // decoded image is handed to the new texture.
            SIZES.put(id, new int[]{image.method_4307(), image.method_4323()});
            client.method_1531().method_4616(id, new class_1043(image));
            LOADED.put(type, id);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static void unload(SimulatorOptions.BackgroundType type) {
        // Removing the entry from LOADED first makes a second unload of the same type do nothing.
        class_2960 id = LOADED.remove(type);
        if (id == null) {
            return;
        }
        SIZES.remove(id);
        class_310 client = class_310.method_1551();
        if (client != null) {
            // The texture is released from the client's texture manager only when a client exists;
            // the maps are cleared either way.
            client.method_1531().method_4615(id);
        }
    }

    /**
     * Fills the box with the texture, keeping its aspect ratio and cropping the overflow evenly on
     * both sides. An image of unknown size is taken as 1920x1080.
     */
    public static void drawTextureCover(class_4587 ms, int x, int y, int w, int h, class_2960 texture) {
        class_310 client = class_310.method_1551();
        if (client == null || texture == null || w <= 0 || h <= 0) {
            return;
        }
        int[] size = SIZES.getOrDefault(texture, new int[]{BUILTIN_W, BUILTIN_H});
        // Both sizes are clamped to at least 1, so a zero size cannot cause a division by zero
        // below.
        int iw = Math.max(1, size[0]);
        int ih = Math.max(1, size[1]);
        // The larger ratio makes the image cover the whole box, and the other axis overflows and
        // is cropped. Example: a 1920x1080 image in a 400x400 box gives scale = max(0.208, 0.370)
        // = 0.370, a 1080x1080 region, u = (1920 - 1080) / 2 = 420 and v = 0.
        float scale = Math.max(w / (float) iw, h / (float) ih);
        int regionW = Math.max(1, Math.round(w / scale));
        int regionH = Math.max(1, Math.round(h / scale));
        client.method_1531().method_22813(texture);
        // The centred region is stretched into the w by h box; passing iw and ih as the texture
        // size keeps the UVs in image pixels.
        class_332.method_25293(ms, x, y, w, h, (iw - regionW) / 2.0f, (ih - regionH) / 2.0f, regionW, regionH, iw, ih);
        RenderUtils.prepareWidgetRenderState();
    }

    /** Preview of a type: its custom image if loaded, else the built-in one (VANILLA: dimmed dirt). */
    public static void drawCover(class_4587 ms, int x, int y, int w, int h, SimulatorOptions.BackgroundType type) {
        class_2960 custom = getLoadedTextureId(type);
        // A loaded custom image always comes before any built-in texture.
        if (custom != null) {
            drawTextureCover(ms, x, y, w, h, custom);
            return;
        }
        if (type == SimulatorOptions.BackgroundType.VANILLA) {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            client.method_1531().method_22813(class_332.field_22735);
            // UVs run across w by h pixels of a 32x32 texture, so the dirt repeats every 32 px;
            // the fill with alpha 0xC0 then darkens it by about 75%.
            class_332.method_25293(ms, x, y, w, h, 0.0f, 0.0f, w, h, 32, 32);
            class_332.method_25294(ms, x, y, x + w, y + h, 0xC0000000);
            RenderUtils.prepareWidgetRenderState();
            return;
        }
        // Any other type without a custom image uses the blur texture for BLUR and the plain
        // background texture otherwise, cropped as 1920x1080 unless SIZES holds its size.
        drawTextureCover(ms, x, y, w, h, type == SimulatorOptions.BackgroundType.BLUR
                ? GuiIdentifiers.BACKGROUND_BLUR : GuiIdentifiers.BACKGROUND);
    }
}
