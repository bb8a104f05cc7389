package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.EditScreenTexts;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Native PNG open dialog (tinyfd) run off the render thread; results come back on the client
 * thread. Only one dialog is open at a time.
 */
public final class BackgroundFilePicker {
    private static final AtomicBoolean OPEN = new AtomicBoolean();

    private BackgroundFilePicker() {
    }

    /**
     * Picks an image for the background type and applies it. done gets (true, message) on success,
     * (false, message) for an unusable file and (false, null) when the dialog was cancelled.
     */
    public static void pickAndApply(class_310 client, SimulatorOptions.BackgroundType type, BiConsumer<Boolean, class_2561> done) {
        pickPng(client, EditScreenTexts.key("change_background").getString(), path -> {
            if (path == null) {
                done.accept(false, null);
            } else if (CustomBackgroundService.apply(type, path)) {
                done.accept(true, EditScreenTexts.key("background_applied", type.getText()));
            } else {
                done.accept(false, EditScreenTexts.key("background_invalid"));
            }
        });
    }

    /** Opens the dialog; onPicked gets the chosen file, or null when cancelled. */
    public static void pickPng(class_310 client, String title, Consumer<Path> onPicked) {
        if (!OPEN.compareAndSet(false, true)) {
            return;
        }
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            Path picked = null;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(1);
                filters.put(stack.UTF8("*.png"));
                filters.flip();
                String result = TinyFileDialogs.tinyfd_openFileDialog(title, null, filters, "PNG", false);
                if (result != null && !result.isEmpty()) {
                    picked = Paths.get(result);
                }
            } catch (Throwable t) {
                MCSRRankedSimulatorMod.LOGGER.warn("File dialog failed", t);
            } finally {
                OPEN.set(false);
            }
            Path finalPicked = picked;
            client.execute(() -> onPicked.accept(finalPicked));
        });
    }
}
