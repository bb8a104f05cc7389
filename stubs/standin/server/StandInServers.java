// Starts the stand-ins for the outside services the mod calls, on one port of 127.0.0.1: the
// ranked room server (WebSocket and its HTTP API), the mod update service, the ranked API and the
// replay CDN; prints the URLs to point the mod at.
//   StandInServers <port, 0 = any> [--ban NAME_OR_UUID]... [--offer-version VERSION] [--replays DIR]
// Standard input, one command a line:
//   ban <name|uuid> [reason] | tempban <name|uuid> <hours> [reason] | unban <name|uuid> | drop <name|uuid> | offer <version> | match [SEED_TYPE] | quit
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public final class StandInServers {
    private StandInServers() {
    }

    public static void main(String[] args) throws Exception {
        RoomServer rooms = new RoomServer();
        rooms.start();
        rooms.started.await();
        HttpFront front;
        try {
            front = new HttpFront(Integer.parseInt(args[0]), rooms.getPort());
        } catch (IOException e) {
            // The port is taken: end (the room server's threads would keep a half-started process alive).
            System.err.println("cannot serve on port " + args[0] + ": " + e);
            System.exit(1);
            return;
        }
        String base = "http://127.0.0.1:" + front.port();
        UpdateService updates = new UpdateService(base);
        MatchArchive archive = new MatchArchive();
        rooms.friends = new FriendApi(rooms);
        rooms.updates = updates;
        for (int i = 1; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ban" -> rooms.ban(args[i + 1], "");
                case "--offer-version" -> updates.offer(args[i + 1]);
                case "--replays" -> {
                    try (Stream<Path> files = Files.list(Path.of(args[i + 1]))) {
                        for (Path f : files.filter(f -> f.toString().endsWith(".rrf")).toList()) {
                            System.out.println("loaded replay of match " + archive.load(f));
                        }
                    }
                }
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        front.start(List.of(rooms.friends, rooms, updates, archive));
        System.out.println("ranked room server (WebSocket + HTTP API): ws://127.0.0.1:" + front.port() + "/ws/ranked-private");
        System.out.println("  MCSR_RANKED_ROOM_WS_URL / -Dmcsr.rankedRoomWsUrl / network.json rankedRoomWsUrl");
        System.out.println("ranked API: " + base + "/ranked-api/");
        System.out.println("  MCSR_RANKED_API_URL / -Dmcsr.rankedApiUrl");
        System.out.println("replay CDN: " + base + "/replay/");
        System.out.println("mod update service: " + base + "/updates/v2");
        System.out.println("ready");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "ban" -> System.out.println("banned " + w[1] + ": " + rooms.ban(w[1], w.length > 2 ? w[2] : ""));
                    case "tempban" -> {
                        String[] hr = w[2].split("\\s+", 2);
                        long end = System.currentTimeMillis() / 1000 + Long.parseLong(hr[0]) * 3600;
                        System.out.println("banned " + w[1] + ": " + rooms.ban(w[1], hr.length > 1 ? hr[1] : "", end));
                    }
                    case "unban" -> System.out.println(rooms.unban(w[1]) ? "unbanned " + w[1] : "not banned: " + w[1]);
                    case "drop" -> System.out.println(rooms.drop(w[1]) ? "dropped " + w[1] : "not connected: " + w[1]);
                    case "offer" -> {
                        updates.offer(w[1]);
                        System.out.println("offering version " + w[1]);
                    }
                    case "match" -> {
                        String type = MatchArchive.seedType(w.length > 1 ? w[1] : "");
                        System.out.println(type == null ? "seed types: " + MatchArchive.SEED_TYPES
                                : "match " + archive.generate(type) + " " + type);
                    }
                    case "quit" -> System.exit(0);
                    case "" -> {
                    }
                    default -> System.out.println("commands: ban <name|uuid> [reason], tempban <name|uuid> <hours> [reason], unban <name|uuid>, drop <name|uuid>, offer <version>, match [SEED_TYPE], quit");
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("missing argument for " + w[0]);
            }
        }
        // Standard input closed: keep serving.
        Thread.currentThread().join();
    }
}
