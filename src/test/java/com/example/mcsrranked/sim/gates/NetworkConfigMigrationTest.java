/*
 * Writes network.json into a temporary game dir and loads it through RankedNetworkConfig to check
 * the migration. A file without configVersion 2 gets the default room address, keeps its other
 * values and is rewritten with version 2. A version-2 file keeps its own address and is left
 * untouched, unless the address is one the loader replaces. Each load writes the file, calls
 * reload and then reads both get() and the file on disk, so the game dir must be switched before
 * the first load.
 */
package com.example.mcsrranked.sim.gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** network.json migration: files older than configVersion 2 are aligned to the default room server and rewritten. */
class NetworkConfigMigrationTest {
    private static final String DEFAULT_WS = "ws://203.0.113.10:3300/ws/ranked-private";
    @TempDir
    Path gameDir;
    private Path previousGameDir;

    @BeforeEach
    void useTempGameDir() {
        // Skipped when an environment variable or system property sets the room address, since the
        // loaded value would then not come from the file.
        assumeTrue(System.getenv("MCSR_RANKED_ROOM_WS_URL") == null && System.getProperty("mcsr.rankedRoomWsUrl") == null);
        previousGameDir = FabricLoader.getInstance().getGameDir();
        // configPath resolves under the game dir that FabricLoader reports, so it is pointed at
        // the temp dir here and restored after each test for the rest of the JVM.
        FabricLoader.init(gameDir);
    }

    @AfterEach
    void restoreGameDir() {
        if (previousGameDir != null) {
            FabricLoader.init(previousGameDir);
        }
    }

    private RankedNetworkConfig load(String json) throws Exception {
        Path file = RankedNetworkConfig.configPath();
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        // reload comes after the write so that get reflects this json rather than an earlier load.
        RankedNetworkConfig.reload();
        return RankedNetworkConfig.get();
    }

    private static JsonObject written() throws Exception {
        return new JsonParser().parse(Files.readString(RankedNetworkConfig.configPath())).getAsJsonObject();
    }

    @Test
    void oldFileGetsTheDefaultAddressAndKeepsItsOtherValues() throws Exception {
        // The file has no configVersion, so it is treated as older than 2 and migrated.
        RankedNetworkConfig cfg = load("{\"rankedRoomWsUrl\":\"ws://127.0.0.1:4000/ws\",\"onlinePrivateRoomEnabled\":false,\"connectTimeoutMs\":500}");
        assertEquals(DEFAULT_WS, cfg.getRankedRoomWsUrl());
        assertFalse(cfg.isOnlinePrivateRoomEnabled());
        assertEquals(3000, cfg.getConnectTimeoutMs(), "timeouts are floored at 3 s");
        JsonObject file = written();
        assertEquals(2, file.get("configVersion").getAsInt());
        assertEquals(DEFAULT_WS, file.get("rankedRoomWsUrl").getAsString());
        assertFalse(file.get("onlinePrivateRoomEnabled").getAsBoolean());
    }

    @Test
    void currentFileKeepsItsAddressUnlessItIsARetiredOne() throws Exception {
        String own = "{\"configVersion\":2,\"rankedRoomWsUrl\":\"ws://127.0.0.1:4000/ws\"}";
        assertEquals("ws://127.0.0.1:4000/ws", load(own).getRankedRoomWsUrl());
        // Comparing the raw text with the input, not parsed values, is what shows the file was
        // left as written.
        assertEquals(own, Files.readString(RankedNetworkConfig.configPath()), "an up-to-date file is not rewritten");

        // This address stays a version-2 file and is still replaced by the default and written
        // back, so the version alone does not keep an address.
        assertEquals(DEFAULT_WS, load("{\"configVersion\":2,\"rankedRoomWsUrl\":\"ws://10.0.0.5:8888/ws\"}").getRankedRoomWsUrl());
        assertEquals(DEFAULT_WS, written().get("rankedRoomWsUrl").getAsString());
    }
}
