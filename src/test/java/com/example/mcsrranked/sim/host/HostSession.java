package com.example.mcsrranked.sim.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Runs the stand-in host ({@code standin.host.boot.Main}) in its own JVM on the test class path and drives
 * its console: {@link #command} sends one line and returns that command's output (up to its {@code end} line).
 * The host's log (standard error) goes to {@code host.log} in the game dir.
 */
public final class HostSession implements AutoCloseable {
    private final Process process;
    private final BufferedReader out;
    private final Writer in;
    private final Path log;

    public HostSession(Path gameDir) throws IOException {
        this(gameDir, Map.of(), Map.of());
    }

    public HostSession(Path gameDir, Map<String, String> properties, Map<String, String> env) throws IOException {
        Files.createDirectories(gameDir);
        log = gameDir.resolve("host.log");
        // The mod keeps its replays in ~/mcsrranked when that folder exists: a home of its own keeps the host off the user's.
        Map<String, String> all = new HashMap<>(properties);
        all.putIfAbsent("user.home", Files.createDirectories(gameDir.resolve("home")).toString());
        // The host's default services are on 127.0.0.1:17432, where another run's stand-in servers may be: a port nothing serves instead.
        all.putIfAbsent("standin.port", String.valueOf(unusedPort()));
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        all.forEach((key, value) -> command.add("-D" + key + "=" + value));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.host.boot.Main", gameDir.toString()));
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(log.toFile());
        builder.environment().putAll(env);
        process = builder.start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    }

    private static int unusedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Sends one console command and returns its output without the {@code end} line (what was printed, if the host ended). */
    public String command(String line) throws IOException {
        try {
            in.write(line + "\n");
            in.flush();
        } catch (IOException ended) {
            // the host has ended: what it printed is still read below
        }
        StringBuilder s = new StringBuilder();
        for (String l; (l = out.readLine()) != null && !l.equals("end"); ) {
            s.append(l).append('\n');
        }
        return s.toString();
    }

    /** The output of {@code command} once it contains {@code wanted}, or its last output after about {@code seconds}. */
    public String until(String command, String wanted, int seconds) throws IOException {
        return until(command, Pattern.compile(Pattern.quote(wanted)), seconds);
    }

    /** The output of {@code command} once {@code wanted} is found in it, or its last output after about {@code seconds}. */
    public String until(String command, Pattern wanted, int seconds) throws IOException {
        String output = command(command);
        for (int i = 0; i < seconds * 2 && !wanted.matcher(output).find(); i++) {
            command("wait 0.5");
            output = command(command);
        }
        return output;
    }

    /** The screen once it contains {@code wanted}, or the last one after about ten seconds. */
    public String screenWith(String wanted) throws IOException {
        return until("screen", wanted, 10);
    }

    /** From the title screen into the ranked main menu: returns the menu once its buttons are built. */
    public String openRankedMenu() throws IOException {
        screenWith("class_442");
        command("click 3");
        return screenWith("\"Start match\"");
    }

    /** The index of the first widget line of a screen dump that contains {@code part}. */
    public static int widget(String screen, String part) {
        String line = screen.lines().filter(l -> l.contains(part) && l.startsWith("  [")).findFirst()
                .orElseThrow(() -> new AssertionError(part + " in\n" + screen));
        return Integer.parseInt(line.substring(line.indexOf('[') + 1, line.indexOf(']')));
    }

    /** The drawn text of a screen dump, from its {@code text:} line (one "  line" per drawn string); empty without one. */
    public static String text(String screen) {
        int at = screen.indexOf("\ntext:\n");
        return at < 0 ? "" : screen.substring(at + 1);
    }

    public String log() throws IOException {
        return Files.readString(log);
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    /** Sends {@code quit} and waits for the host to end; returns its exit status. */
    public int quit() throws IOException, InterruptedException {
        if (process.isAlive()) {
            command("quit");
        }
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroy();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        }
        return process.exitValue();
    }

    @Override
    public void close() throws IOException, InterruptedException {
        quit();
    }
}
