package com.example.mcsrranked.sim.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in servers (standin.server.StandInServers) on a loopback port (a free one unless given) in their own JVM. */
public final class StandInServerProcess implements AutoCloseable {
    private final Process process;
    private final BufferedReader out;
    private final Writer in;
    public final String base;
    public final String wsUrl;

    public StandInServerProcess(String... options) throws IOException {
        this(0, options);
    }

    /** The servers on {@code port} (0: a free one); a taken port ends them at once, and this throws. */
    public StandInServerProcess(int port, String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.server.StandInServers", String.valueOf(port)));
        command.addAll(List.of(options));
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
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
     * The servers on the port of the code's development replay address, 17432; a server of another run may hold the
     * port for a while, so a start that cannot bind it is tried again.
     */
    public static StandInServerProcess onCdnPort(String... options) throws Exception {
        for (long giveUp = System.currentTimeMillis() + 120_000L; ; Thread.sleep(1000L)) {
            try {
                return new StandInServerProcess(17432, options);
            } catch (IOException taken) {
                if (System.currentTimeMillis() > giveUp) {
                    throw taken;
                }
            }
        }
    }

    /** Settings that point the mod at these servers (the update service included). */
    public Map<String, String> env() {
        return Map.of("MCSR_RANKED_ROOM_WS_URL", wsUrl, "MCSR_MODRINTH_API_URL", base + "/updates/v2");
    }

    /** Sends one console command and returns its one-line answer. */
    public String command(String line) throws IOException {
        in.write(line + "\n");
        in.flush();
        return out.readLine();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }
}
