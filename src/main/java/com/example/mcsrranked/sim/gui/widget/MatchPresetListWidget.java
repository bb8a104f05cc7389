/*
 * Lists room option presets kept as .json files in a presets folder under the Fabric config
 * directory, and saves, deletes and applies them. reload rebuilds the entries from that folder and
 * runs after each export, import and delete, so the list follows what is on disk. Export writes
 * the current online match's options as a JSON array, and apply reads the selected file back into
 * a MatchOption through a SocketPayload and copies it into that match. File errors are logged, not
 * thrown.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.MatchOption;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_4587;

/**
 * Room option presets, one JSON file per preset in configDir/mcsrranked_sim/presets holding the
 * options in edit-room wire order. Import opens that folder so preset files can be dropped in.
 */
public class MatchPresetListWidget extends class_4265<MatchPresetListWidget.PresetEntry> implements RankedEntryListWidget {
    /**
     * Horizontal space kept free of the list: the constructor takes it off the screen's
     * field_22789 and also hands it to method_25333.
     */
    private static final int TAB_COLUMN = 80;
    /**
     * One shared Gson serves every export; apply parses with JsonParser instead.
     */
    private static final Gson GSON = new Gson();

    public MatchPresetListWidget(class_310 client, MatchRoomScreen screen) {
        super(client, screen.field_22789 - TAB_COLUMN, screen.field_22790, 24, screen.field_22790 - 36, 18);
        this.method_25333(TAB_COLUMN);
        reload();
    }

    /**
     * The folder may not exist yet; reload checks for it, while export and import create it.
     */
    private static Path getDirectory() {
        return FabricLoader.getInstance().getConfigDir().resolve("mcsrranked_sim").resolve("presets");
    }

    public void reload() {
        this.method_25339();
        Path dir = getDirectory();
        // A missing folder is not an error: reload returns before listing anything.
        if (!Files.isDirectory(dir)) {
            return;
        }
        // try-with-resources closes the directory stream even when listing fails; entries added
        // before an IOException stay in the list.
        try (Stream<Path> files = Files.list(dir)) {
            // Only names ending in .json are taken, sorted by path, so "a.json" lists before
            // "b.json" whatever order the file system returns.
            for (Path file : files.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                this.method_25321(new PresetEntry(file));
            }
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Could not list room presets", e);
        }
    }

    /**
     * Null when nothing is selected; deleteFromPresets and apply both return early in that case.
     */
    public PresetEntry getSelectedOrNull() {
        return this.method_25334();
    }

    /** The file a preset of this name is saved to, or null for an empty or unusable name. */
    public Path checkName(String name) {
        // Allows 1 to 64 letters, digits, spaces, underscores and hyphens, so "../x" or "a/b" give
        // null and a name can never point outside the presets folder.
        if (name == null || !name.matches("[A-Za-z0-9 _\\-]{1,64}")) {
            return null;
        }
        return getDirectory().resolve(name + ".json");
    }

    public void tryExport(String name) {
        Path file = checkName(name);
        // Without an online match there are no options to save, so export does nothing.
        MatchOption option = MCSRRankedSimulatorClient.getOnlineMatch().map(m -> m.getOption()).orElse(null);
        if (file == null || option == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            // Files.write with no options creates or overwrites, so exporting under an existing
            // name replaces that preset.
            Files.write(file, GSON.toJson(GSON.toJsonTree(option.toEditRoomWireArgs())).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Could not save room preset {}", file, e);
        }
        // Runs even after a failed write, so the list shows what actually reached the disk.
        reload();
    }

    public void tryImport() {
        try {
            // The folder is created first, so opening it works on first use and the following
            // reload finds it.
            Files.createDirectories(getDirectory());
            class_156.method_668().method_672(getDirectory().toFile());
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Could not open the room preset folder", e);
        }
        // Picks up files already in the folder; files dropped in later appear only after the next
        // reload.
        reload();
    }

    public void deleteFromPresets() {
        PresetEntry selected = getSelectedOrNull();
        if (selected == null) {
            return;
        }
        try {
            // deleteIfExists gives no error when the file was already removed outside the game.
            Files.deleteIfExists(selected.file);
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Could not delete room preset {}", selected.file, e);
        }
        reload();
    }

    /** Copies the selected preset into the room's options. */
    public void apply() {
        PresetEntry selected = getSelectedOrNull();
        if (selected == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            try {
                // A file that is not a JSON array throws a RuntimeException here, which the catch
                // below logs; copyFrom is only reached after the whole file has parsed.
                JsonArray array = new JsonParser().parse(new String(Files.readAllBytes(selected.file), StandardCharsets.UTF_8)).getAsJsonArray();
                Object[] args = new Object[array.size()];
                for (int i = 0; i < args.length; i++) {
                    // Each argument stays a JsonElement, in the same order toEditRoomWireArgs
                    // produced on export.
                    args[i] = array.get(i);
                }
                match.getOption().copyFrom(new MatchOption(new SocketPayload(args)));
            } catch (IOException | RuntimeException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Could not read room preset {}", selected.file, e);
            }
        });
    }

    public class PresetEntry extends class_4265.class_4266<PresetEntry> {
        private final Path file;

        PresetEntry(Path file) {
            this.file = file;
        }

        @Override
        public List<? extends class_364> method_25396() {
            return Lists.newArrayList();
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Any mouse button selects this entry, and returning true reports the click as
            // handled.
            MatchPresetListWidget.this.method_25313(this);
            return true;
        }

        @Override
        public void method_25343(class_4587 matrices, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float delta) {
            if (MatchPresetListWidget.this.method_25334() == this) {
                // The selected entry gets a box with colour 0x60FFFFFF, reaching 2 pixels past its
                // left, top and right edges.
                class_332.method_25294(matrices, x - 2, y - 2, x + width + 2, y + height - 2, 0x60FFFFFF);
            }
            String name = this.file.getFileName().toString();
            // Drops the last five characters, the ".json" every listed file ends with, so "fast
            // seed.json" shows as "fast seed".
            class_310.method_1551().field_1772.method_27517(matrices, new class_2585(name.substring(0, name.length() - 5)), x, y + 3, 0xFFFFFF);
        }
    }
}
