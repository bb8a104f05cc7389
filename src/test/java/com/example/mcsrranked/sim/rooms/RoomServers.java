package com.example.mcsrranked.sim.rooms;

import com.example.mcsrranked.sim.host.HostSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in servers (standin.server.StandInServers) on a free loopback port in their own JVM, and hosts that
 * play against them as a named account.
 */
public final class RoomServers implements AutoCloseable {
    private final Process process;
    private final BufferedReader out;
    private final Writer in;
    private final String base;
    private final String wsUrl;

    public RoomServers() throws IOException {
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.server.StandInServers", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        String ws = null;
        for (String line; (line = out.readLine()) != null && !line.equals("ready"); ) {
            if (line.startsWith("ranked room server")) {
                ws = line.substring(line.indexOf("ws://"));
            }
        }
        if (ws == null) {
            throw new IOException("stand-in servers did not start");
        }
        wsUrl = ws;
        base = "http://" + ws.substring("ws://".length(), ws.indexOf('/', "ws://".length()));
    }

    /**
     * A host signed in as {@code name} (an online account unless {@code name} is null: then the offline "Player"),
     * with online private rooms on or off, pointed at these servers.
     */
    public HostSession host(Path gameDir, String name, boolean onlineRooms) throws IOException {
        Path config = Files.createDirectories(gameDir.resolve("config/mcsrranked_sim"));
        Files.writeString(config.resolve("network.json"),
                "{\"configVersion\":2,\"onlinePrivateRoomEnabled\":" + onlineRooms + ",\"rankedRoomWsUrl\":\"" + wsUrl + "\"}");
        Map<String, String> account = name == null ? Map.of() : Map.of("standin.username", name,
                "standin.uuid", UUID.randomUUID().toString(), "standin.accessToken", "token-of-" + name + "-0123456789");
        Map<String, String> properties = new HashMap<>(account);
        properties.put("mcsr.rankedRoomWsUrl", wsUrl);
        properties.put("mcsr.rankedApiUrl", base + "/ranked-api/");
        properties.put("mcsr.modrinthApiUrl", base + "/updates/v2");
        return new HostSession(gameDir, properties, Map.of());
    }

    /** Official matches on the ranked API, with their replays already in the game dir: the seeds a room start takes. */
    public void seedsFor(Path gameDir, int matches) throws IOException {
        Path replays = Files.createDirectories(gameDir.resolve("mcsrranked/replay"));
        for (int i = 0; i < matches; i++) {
            String id = command("match").split(" ")[1];
            try (InputStream zip = new URL(base + "/replay/" + id).openStream()) {
                Files.copy(zip, replays.resolve(id + ".rrf"));
            }
        }
    }

    /** Sends one console command and returns its one-line answer. */
    public String command(String line) throws IOException {
        in.write(line + "\n");
        in.flush();
        return out.readLine();
    }

    /** From the title screen into the ranked main menu. */
    public static String openRankedMenu(HostSession host) throws IOException {
        screenWith(host, "class_442");
        host.command("click 3");
        return screenWith(host, "\"Start match\"");
    }

    /** The host's screen once it contains {@code wanted}, or its last screen after about ten seconds. */
    public static String screenWith(HostSession host, String wanted) throws IOException {
        return untilContains(host, "screen", wanted, 10);
    }

    /** The output of {@code command} once it contains {@code wanted}, or its last output after about {@code seconds}. */
    public static String untilContains(HostSession host, String command, String wanted, int seconds) throws IOException {
        String output = host.command(command);
        for (int i = 0; i < seconds * 2 && !output.contains(wanted); i++) {
            host.command("wait 0.5");
            output = host.command(command);
        }
        return output;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }
}
