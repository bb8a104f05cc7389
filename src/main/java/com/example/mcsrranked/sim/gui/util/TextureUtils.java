/*
 * Draws 16x16 icon cells from a 128x128 GUI atlas, scaled to any size. The atlas texture is chosen
 * lazily: first the bundled resource if the resource manager has it, otherwise an image loaded
 * once from disk and registered as a dynamic texture, otherwise the ICON texture. Two static flags
 * record whether the disk load was attempted and whether it worked, so the file search runs at
 * most once per session.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public final class TextureUtils {
    /**
     * Width and height of the atlas texture, in texels, passed to every atlas draw.
     */
    public static final int GUI_ATLAS = 128;

    /**
     * Identifier under which the image loaded from disk is registered.
     */
    private static final class_2960 EXTERNAL_DEFAULT_GUI = new class_2960("mcsrranked-simulator", "dynamic/default_gui");

    /**
     * Set before the disk search starts, so a failed search is not repeated on every frame.
     */
    private static boolean attemptedExternalDefaultGui;
    private static boolean hasExternalDefaultGui;

    private TextureUtils() {
    }

    /**
     * Chooses the texture to bind for atlas draws. A bundled resource always takes priority, even
     * after an external image has been loaded.
     */
    private static class_2960 resolveDefaultGui(class_310 client) {
        if (client.method_1478().method_18234(GuiIdentifiers.DEFAULT_GUI)) {
            return GuiIdentifiers.DEFAULT_GUI;
        }

        if (hasExternalDefaultGui) {
            return EXTERNAL_DEFAULT_GUI;
        }

        if (!attemptedExternalDefaultGui) {
            attemptedExternalDefaultGui = true;
            tryLoadExternalDefaultGui(client);
        }

        // If the one disk attempt failed, icons come from GuiIdentifiers.ICON instead.
        return hasExternalDefaultGui ? EXTERNAL_DEFAULT_GUI : GuiIdentifiers.ICON;
    }

    /**
     * Tries up to three relative locations, the working directory and its first and second
     * parents, and registers the first one that loads successfully.
     */
    private static void tryLoadExternalDefaultGui(class_310 client) {
        Path[] candidates = new Path[]{
                Paths.get("mcsrranked-5.7.13", "assets", "mcsrranked", "textures", "gui", "default_gui.png"),
                Paths.get("..", "mcsrranked-5.7.13", "assets", "mcsrranked", "textures", "gui", "default_gui.png"),
                Paths.get("..", "..", "mcsrranked-5.7.13", "assets", "mcsrranked", "textures", "gui", "default_gui.png")
        };

        for (Path candidate : candidates) {
            // Relative candidates resolve against the process working directory.
            Path path = candidate.toAbsolutePath().normalize();
            if (!Files.exists(path)) {
                continue;
            }

            // An IOException while opening or reading a file moves on to the next candidate;
            // hasExternalDefaultGui stays false only if all three fail.
            try (InputStream in = Files.newInputStream(path)) {
                class_1011 image = class_1011.method_4309(in);
                class_1043 texture = new class_1043(image);
                client.method_1531().method_4616(EXTERNAL_DEFAULT_GUI, texture);
                hasExternalDefaultGui = true;
                return;
            } catch (IOException ignored) {
                // Keep trying fallback candidate paths.
            }
        }
    }

    /**
     * Binds the resolved atlas and draws the 16x16 cell whose top-left corner is at (u, v),
     * stretched to a size-by-size square at (x, y).
     */
    public static void drawGuiAtlas(class_4587 ms, int x, int y, int size, float u, float v) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.method_1531().method_22813(resolveDefaultGui(client));
        RenderSystem.enableBlend();
        class_332.method_25293(ms, x, y, size, size, u, v, 16, 16, GUI_ATLAS, GUI_ATLAS);
        RenderSystem.disableBlend();
    }

    /**
     * Atlas cell at u = 0, v = 16.
     */
    public static void renderPhasePointIcon(class_4587 ms, int x, int y, int size) {
        drawGuiAtlas(ms, x, y, size, 0.0F, 16.0F);
    }

    /**
     * Atlas cell at u = 16, v = 32.
     */
    public static void renderPlayerReadyIcon(class_4587 ms, int x, int y, int size) {
        drawGuiAtlas(ms, x, y, size, 16.0F, 32.0F);
    }

    /** Draws the chat-disabled icon with the given alpha. */
    public static void renderChatDisabledIcon(class_4587 ms, int x, int y, int size, float alpha) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.method_1531().method_22813(resolveDefaultGui(client));
        RenderSystem.enableBlend();
        // The alpha is applied through the global tint and reset to opaque white after the draw of
        // the cell at u = 48, v = 0.
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, alpha);
        class_332.method_25293(ms, x, y, size, size, 48.0F, 0.0F, 16, 16, GUI_ATLAS, GUI_ATLAS);
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
