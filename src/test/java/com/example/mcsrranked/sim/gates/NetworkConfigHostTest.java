package com.example.mcsrranked.sim.gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.host.StandInServerProcess;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * network.json: a first start writes the defaults while the system property points the mod at the stand-in room
 * server; a later start reads the address back from the file. The server's ban shows that the mod reached it.
 */
class NetworkConfigHostTest {
    @Test
    @Timeout(240)
    void defaultsWrittenThenFileAddressUsed(@TempDir Path gameDir) throws Exception {
        Path file = gameDir.resolve("config/mcsrranked_sim/network.json");
        try (StandInServerProcess servers = new StandInServerProcess("--ban", "Player")) {
            Map<String, String> updates = Map.of("MCSR_MODRINTH_API_URL", servers.base + "/updates/v2");
            try (HostSession host = new HostSession(gameDir, Map.of("mcsr.rankedRoomWsUrl", servers.wsUrl), updates)) {
                assertBanOverlay(host);
            }
            JsonObject written = new JsonParser().parse(Files.readString(file)).getAsJsonObject();
            assertEquals(2, written.get("configVersion").getAsInt());
            assertEquals("ws://203.0.113.10:3300/ws/ranked-private", written.get("rankedRoomWsUrl").getAsString());
            assertEquals(10000, written.get("connectTimeoutMs").getAsInt());

            written.addProperty("rankedRoomWsUrl", servers.wsUrl);
            Files.write(file, written.toString().getBytes(StandardCharsets.UTF_8));
            // An empty property keeps the host from pointing the mod at its default stand-in address.
            try (HostSession host = new HostSession(gameDir, Map.of("mcsr.rankedRoomWsUrl", ""), updates)) {
                assertBanOverlay(host);
            }
        }
    }

    private static void assertBanOverlay(HostSession host) throws Exception {
        host.command("wait 1");
        host.command("click 3");
        String screen = host.screenWith("Ban ID: 1");
        assertTrue(screen.contains("Ban ID: 1"), screen + host.log());
    }
}
