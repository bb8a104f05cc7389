package com.example.mcsrranked.sim.rooms;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.host.StandInServerProcess;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in servers (standin.server.StandInServers) on a free loopback port in their own JVM, and hosts that
 * play against them as a named account.
 */
public final class RoomServers implements AutoCloseable {
    private final StandInServerProcess servers = new StandInServerProcess();

    public RoomServers() throws IOException {
    }

    /**
     * A host signed in as {@code name} (an online account unless {@code name} is null: then the offline "Player"),
     * with online private rooms on or off, pointed at these servers.
     */
    public HostSession host(Path gameDir, String name, boolean onlineRooms) throws IOException {
        Path config = Files.createDirectories(gameDir.resolve("config/mcsrranked_sim"));
        Files.writeString(config.resolve("network.json"),
                "{\"configVersion\":2,\"onlinePrivateRoomEnabled\":" + onlineRooms + ",\"rankedRoomWsUrl\":\"" + servers.wsUrl + "\"}");
        Map<String, String> account = name == null ? Map.of() : Map.of("standin.username", name,
                "standin.uuid", UUID.randomUUID().toString(), "standin.accessToken", "token-of-" + name + "-0123456789");
        Map<String, String> properties = new HashMap<>(account);
        properties.put("mcsr.rankedRoomWsUrl", servers.wsUrl);
        properties.put("mcsr.rankedApiUrl", servers.base + "/ranked-api/");
        properties.put("mcsr.modrinthApiUrl", servers.base + "/updates/v2");
        return new HostSession(gameDir, properties, Map.of());
    }

    /** Official matches on the ranked API, with their replays already in the game dir: the seeds a room start takes. */
    public void seedsFor(Path gameDir, int matches) throws IOException {
        Path replays = Files.createDirectories(gameDir.resolve("mcsrranked/replay"));
        for (int i = 0; i < matches; i++) {
            String id = command("match").split(" ")[1];
            try (InputStream zip = new URL(servers.base + "/replay/" + id).openStream()) {
                Files.copy(zip, replays.resolve(id + ".rrf"));
            }
        }
    }

    /** Sends one console command and returns its one-line answer. */
    public String command(String line) throws IOException {
        return servers.command(line);
    }

    @Override
    public void close() throws InterruptedException {
        servers.close();
    }
}
