/*
 * Keeps the simulator's client options in one lazily created instance that Gson reads from and
 * writes to a pretty-printed JSON file. get() builds it once through load(), using double-checked
 * locking on a volatile field. The transient fields file and savedJson stay out of the JSON and
 * are set only at run time. Every setter assigns its field and then calls save(), which serialises
 * the whole object and skips the disk write when the text equals what it last wrote. Each nested
 * enum maps its constant name to a lower-case translation key, and HudProgressFilter also carries
 * three flags for the live HUD's player filter.
 */
package com.example.mcsrranked.sim.config;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2588;

/**
 * Client options of the simulator, kept in {@code <configDir>/mcsrranked_sim/options.json} beside
 * network.json. Loaded on the first {@link #get()}; every setter writes the file.
 */
public final class SimulatorOptions {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Written only inside the lock; volatile makes the fully loaded object visible to threads that
     * read it without locking.
     */
    private static volatile SimulatorOptions instance;

    public enum BackgroundType {
        DEFAULT, BLUR, VANILLA;

        public class_2561 getText() {
            return new class_2588("mcsrranked_simulator.options.background_type." + name().toLowerCase(Locale.ROOT));
        }
    }

    public enum TransitionType {
        DEFAULT, MONOCHROME, NONE;

        public class_2561 getText() {
            return new class_2588("mcsrranked_simulator.options.transition_type." + name().toLowerCase(Locale.ROOT));
        }
    }

    public enum BotDifficulty {
        EASY, NORMAL, HARD;

        public class_2561 getText() {
            // Unlike the other enums, these keys sit under
            // projectelo.option.ranked_bot_difficulty, so HARD gives
            // projectelo.option.ranked_bot_difficulty.hard.
            return new class_2588("projectelo.option.ranked_bot_difficulty." + name().toLowerCase(Locale.ROOT));
        }
    }

    /** Which players the live match HUD cycles through. */
    public enum HudProgressFilter {
        /**
         * Each constant turns on at most one of the three flags, and ALL turns on none, so two
         * filters never combine.
         */
        ALL(false, false, false),
        HIDE_SELF(true, false, false),
        IN_PLAY_ONLY(false, true, false),
        FASTEST_ONLY(false, false, true);

        private final boolean hideSelf;
        private final boolean inPlayOnly;
        private final boolean fastestOnly;

        HudProgressFilter(boolean hideSelf, boolean inPlayOnly, boolean fastestOnly) {
            this.hideSelf = hideSelf;
            this.inPlayOnly = inPlayOnly;
            this.fastestOnly = fastestOnly;
        }

        public boolean hideSelf() {
            return hideSelf;
        }

        public boolean inPlayOnly() {
            return inPlayOnly;
        }

        public boolean fastestOnly() {
            return fastestOnly;
        }

        public class_2561 getText() {
            return new class_2588("mcsrranked_simulator.options.hud_progress." + name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Transient, so Gson neither writes nor reads it. load() sets it after parsing, and save()
     * needs it set because it takes the target file and its parent directory from it.
     */
    private transient Path file;
    /** What save() last wrote: sliders set a value on every drag step, mostly the same one. */
    private transient String savedJson;

    private BackgroundType backgroundType = BackgroundType.DEFAULT;
    private TransitionType transitionType = TransitionType.DEFAULT;
    private HudProgressFilter showHudProgress = HudProgressFilter.ALL;
    private BotDifficulty botDifficulty = BotDifficulty.NORMAL;

    private boolean spectateAtEnds = false;
    private boolean privateRoomChatAvailable = true;
    private boolean hideOpponentAdvancement = false;
    private boolean disableOneshotFix = false;
    private boolean disableForfeitButton = false;
    private boolean showHudStatusIcon = true;
    private boolean showHudPlayerPace = true;
    private boolean seedTypeDisplayCasual = false;
    private boolean notificationBackgroundChat = true;
    private boolean hideEloScore = false;
    private boolean filterChat = true;
    private boolean botQueueCasual = false;
    private boolean preGenerateAllDim = false;
    private boolean toggleInfoGui = true;

    /** Seconds before the pause menu's reset button unlocks. */
    private int worldResetCooldown = 3;
    /** Queue sizes are worlds generated ahead; priorities are thread priorities (1..10). */
    private int worldQueueSizeRace = 1;
    private int worldQueuePriorityRace = 3;
    private int worldQueueSizeMatch = 1;
    private int worldQueuePriorityMatch = 3;
    /** Blocks, 0..64; 0 is off. */
    private int replayGlowDistance = 0;

    /** Volume multipliers. */
    private float leavesBreakVolume = 1.0F;
    private float endPortalFilledVolume = 1.0F;
    private float dragonDeathSoundVolume = 1.0F;
    /** HUD position as fractions of the window, opacity 0..1. */
    private float infoGuiScale = 1.0F;
    private float infoGuiOpacity = 1.0F;
    private float infoGuiPositionX = 0.01F;
    private float infoGuiPositionY = 0.3F;
    private float hudScrollSpeed = 1.0F;
    /** Percent, 0..100. */
    private float ghostOpacity = 50.0F;

    /**
     * Private, so the only instances come from get() or load(). Gson also calls it when parsing,
     * which is why the field initialisers act as defaults for keys absent from the file.
     */
    private SimulatorOptions() {
    }

    public static SimulatorOptions get() {
        // The volatile field is read once into a local, so once the first load is done no lock is
        // taken. The second check under the lock stops two threads that both saw null from loading
        // twice.
        SimulatorOptions opt = instance;
        if (opt == null) {
            synchronized (SimulatorOptions.class) {
                if (instance == null) {
                    instance = load(configPath());
                }
                opt = instance;
            }
        }
        return opt;
    }

    public static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("mcsrranked_sim").resolve("options.json");
    }

    /**
     * A missing file gets the defaults written. Keys absent from the file, and enum values it
     * does not name, keep their defaults.
     */
    static SimulatorOptions load(Path file) {
        SimulatorOptions opt = null;
        // Checked before parsing because it decides at the end whether the defaults get written
        // back.
        boolean exists = Files.isRegularFile(file);
        if (exists) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // An empty file makes fromJson return null, and any read or parse error also
                // leaves null. Both cases fall through to the defaults below.
                opt = GSON.fromJson(reader, SimulatorOptions.class);
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Failed to load simulator options, using defaults", e);
            }
        }
        // Built even when the file was read, so the enum fallbacks come from the same initialisers
        // as a fresh instance.
        SimulatorOptions defaults = new SimulatorOptions();
        if (opt == null) {
            opt = defaults;
        }
        // A field ends up null when the file holds an explicit null or, with Gson, an enum name it
        // does not know. These lines restore the default, so the enum getters do not return null
        // right after load.
        if (opt.backgroundType == null) opt.backgroundType = defaults.backgroundType;
        if (opt.transitionType == null) opt.transitionType = defaults.transitionType;
        if (opt.showHudProgress == null) opt.showHudProgress = defaults.showHudProgress;
        if (opt.botDifficulty == null) opt.botDifficulty = defaults.botDifficulty;
        // Set before save(), which resolves the target file from it.
        opt.file = file;
        // Only a missing file is written here. A file that exists but could not be read stays as
        // it is until a setter saves over it.
        if (!exists) {
            opt.save();
        }
        return opt;
    }

    private void save() {
        // Serialises every non-transient field. savedJson is null after loading an existing file,
        // so the first setter call writes even when the value did not change.
        String json = GSON.toJson(this);
        if (json.equals(savedJson)) {
            return;
        }
        try {
            // Creates the mcsrranked_sim directory if needed. Files.write with default options
            // truncates and replaces the whole file.
            Files.createDirectories(file.getParent());
            Files.write(file, json.getBytes(StandardCharsets.UTF_8));
            // Updated only after a successful write, so after a failure the next setter call tries
            // again even with identical JSON.
            savedJson = json;
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to save simulator options", e);
        }
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    /**
     * Setters store the value as given. A null enum is kept in memory, and because Gson leaves
     * null fields out by default, the next load() finds the key absent and restores the default.
     */
    public void setBackgroundType(BackgroundType value) {
        backgroundType = value;
        save();
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(TransitionType value) {
        transitionType = value;
        save();
    }

    public HudProgressFilter getShowHudProgress() {
        return showHudProgress;
    }

    public void setShowHudProgress(HudProgressFilter value) {
        showHudProgress = value;
        save();
    }

    public BotDifficulty getBotDifficulty() {
        return botDifficulty;
    }

    public void setBotDifficulty(BotDifficulty value) {
        botDifficulty = value;
        save();
    }

    public boolean isSpectateAtEnds() {
        return spectateAtEnds;
    }

    public void setSpectateAtEnds(boolean value) {
        spectateAtEnds = value;
        save();
    }

    public boolean isPrivateRoomChatAvailable() {
        return privateRoomChatAvailable;
    }

    public void setPrivateRoomChatAvailable(boolean value) {
        privateRoomChatAvailable = value;
        save();
    }

    public boolean isHideOpponentAdvancement() {
        return hideOpponentAdvancement;
    }

    public void setHideOpponentAdvancement(boolean value) {
        hideOpponentAdvancement = value;
        save();
    }

    public boolean isDisableOneshotFix() {
        return disableOneshotFix;
    }

    public void setDisableOneshotFix(boolean value) {
        disableOneshotFix = value;
        save();
    }

    public boolean isDisableForfeitButton() {
        return disableForfeitButton;
    }

    public void setDisableForfeitButton(boolean value) {
        disableForfeitButton = value;
        save();
    }

    public boolean isShowHudStatusIcon() {
        return showHudStatusIcon;
    }

    public void setShowHudStatusIcon(boolean value) {
        showHudStatusIcon = value;
        save();
    }

    public boolean isShowHudPlayerPace() {
        return showHudPlayerPace;
    }

    public void setShowHudPlayerPace(boolean value) {
        showHudPlayerPace = value;
        save();
    }

    public boolean isSeedTypeDisplayCasual() {
        return seedTypeDisplayCasual;
    }

    public void setSeedTypeDisplayCasual(boolean value) {
        seedTypeDisplayCasual = value;
        save();
    }

    public boolean isNotificationBackgroundChat() {
        return notificationBackgroundChat;
    }

    public void setNotificationBackgroundChat(boolean value) {
        notificationBackgroundChat = value;
        save();
    }

    public boolean isHideEloScore() {
        return hideEloScore;
    }

    public void setHideEloScore(boolean value) {
        hideEloScore = value;
        save();
    }

    public boolean isFilterChat() {
        return filterChat;
    }

    public void setFilterChat(boolean value) {
        filterChat = value;
        save();
    }

    public boolean isBotQueueCasual() {
        return botQueueCasual;
    }

    public void setBotQueueCasual(boolean value) {
        botQueueCasual = value;
        save();
    }

    public boolean isPreGenerateAllDim() {
        return preGenerateAllDim;
    }

    public void setPreGenerateAllDim(boolean value) {
        preGenerateAllDim = value;
        save();
    }

    public boolean isToggleInfoGui() {
        return toggleInfoGui;
    }

    public void setToggleInfoGui(boolean value) {
        toggleInfoGui = value;
        save();
    }

    public int getWorldResetCooldown() {
        return worldResetCooldown;
    }

    public void setWorldResetCooldown(int value) {
        worldResetCooldown = value;
        save();
    }

    public int getWorldQueueSizeRace() {
        return worldQueueSizeRace;
    }

    public void setWorldQueueSizeRace(int value) {
        worldQueueSizeRace = value;
        save();
    }

    public int getWorldQueuePriorityRace() {
        return worldQueuePriorityRace;
    }

    public void setWorldQueuePriorityRace(int value) {
        worldQueuePriorityRace = value;
        save();
    }

    public int getWorldQueueSizeMatch() {
        return worldQueueSizeMatch;
    }

    public void setWorldQueueSizeMatch(int value) {
        worldQueueSizeMatch = value;
        save();
    }

    public int getWorldQueuePriorityMatch() {
        return worldQueuePriorityMatch;
    }

    public void setWorldQueuePriorityMatch(int value) {
        worldQueuePriorityMatch = value;
        save();
    }

    public int getReplayGlowDistance() {
        return replayGlowDistance;
    }

    /**
     * Stored as given; keeping it within the 0..64 range noted on the field is left to the caller.
     */
    public void setReplayGlowDistance(int value) {
        replayGlowDistance = value;
        save();
    }

    public float getLeavesBreakVolume() {
        return leavesBreakVolume;
    }

    public void setLeavesBreakVolume(float value) {
        leavesBreakVolume = value;
        save();
    }

    public float getEndPortalFilledVolume() {
        return endPortalFilledVolume;
    }

    public void setEndPortalFilledVolume(float value) {
        endPortalFilledVolume = value;
        save();
    }

    public float getDragonDeathSoundVolume() {
        return dragonDeathSoundVolume;
    }

    public void setDragonDeathSoundVolume(float value) {
        dragonDeathSoundVolume = value;
        save();
    }

    public float getInfoGuiScale() {
        return infoGuiScale;
    }

    public void setInfoGuiScale(float value) {
        infoGuiScale = value;
        save();
    }

    public float getInfoGuiOpacity() {
        return infoGuiOpacity;
    }

    public void setInfoGuiOpacity(float value) {
        infoGuiOpacity = value;
        save();
    }

    public float getInfoGuiPositionX() {
        return infoGuiPositionX;
    }

    public void setInfoGuiPositionX(float value) {
        infoGuiPositionX = value;
        save();
    }

    public float getInfoGuiPositionY() {
        return infoGuiPositionY;
    }

    public void setInfoGuiPositionY(float value) {
        infoGuiPositionY = value;
        save();
    }

    public float getHudScrollSpeed() {
        return hudScrollSpeed;
    }

    public void setHudScrollSpeed(float value) {
        hudScrollSpeed = value;
        save();
    }

    public float getGhostOpacity() {
        return ghostOpacity;
    }

    /**
     * A percentage, not a 0..1 fraction like infoGuiOpacity; stored as given.
     */
    public void setGhostOpacity(float value) {
        ghostOpacity = value;
        save();
    }
}
