/*
 * Two tests of the update gate. The first starts the host against servers offering 9.9.9 and
 * follows the whole path. At start, older copies of the mod in mods/ are removed while newer
 * copies and other mods stay, and the update screen opens over the title screen. Back returns to
 * the title, but the ranked button reopens the update screen. Download saves the new jar, and the
 * menu stays locked afterwards. The second test calls UpdateChecker.downloadUrl against a raw
 * socket that cuts the body short, and checks for a false result and no file.
 */
package com.example.mcsrranked.sim.gates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.host.StandInServerProcess;
import com.example.mcsrranked.sim.update.UpdateChecker;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Update gate: the update service offers a newer version than the mod's 1.0.0, so the ranked menu stays
 * behind the update screen, which downloads the new jar into mods/; older copies of the mod are removed at start.
 */
class UpdateGateHostTest {
    /**
     * The host's screen dumps begin with "screen" and the class name, so this prefix identifies
     * the update screen.
     */
    private static final String UPDATE_SCREEN = "screen com.example.mcsrranked.sim.gui.screen.ModUpdateScreen";

    @Test
    @Timeout(180)
    void newerVersionLocksTheMenuBehindTheUpdateScreen(@TempDir Path gameDir) throws Exception {
        Path mods = Files.createDirectories(gameDir.resolve("mods"));
        // Each jar holds only a fabric.mod.json; 0.5.0 is below the running 1.0.0 and 2.0.0 above
        // it, and othermod has a different id.
        modJar(mods.resolve("mcsrranked-simulator-0.5.0.jar"), "mcsrranked-simulator", "0.5.0");
        modJar(mods.resolve("mcsrranked-simulator-2.0.0.jar"), "mcsrranked-simulator", "2.0.0");
        modJar(mods.resolve("othermod-0.1.jar"), "othermod", "0.1");
        // Online rooms off: the room server's own newer-version notice would reopen the screen at an unknown moment.
        Path network = Files.createDirectories(gameDir.resolve("config/mcsrranked_sim")).resolve("network.json");
        // configVersion 2 marks the file as current, so loading it does not treat it as an old
        // file to migrate.
        Files.writeString(network, "{\"configVersion\":2,\"onlinePrivateRoomEnabled\":false}");
        // servers.env points both the room address and the update API at these servers; no system
        // properties are added.
        try (StandInServerProcess servers = new StandInServerProcess("--offer-version", "9.9.9");
             HostSession host = new HostSession(gameDir, Map.of(), servers.env())) {
            // The check at start already opens the update screen over the title screen.
            String screen = host.screenWith(UPDATE_SCREEN);
            assertTrue(screen.startsWith(UPDATE_SCREEN), screen + host.log());
            assertFalse(Files.exists(mods.resolve("mcsrranked-simulator-0.5.0.jar")), "older copy removed");
            assertTrue(Files.exists(mods.resolve("mcsrranked-simulator-2.0.0.jar")), "newer copy kept");
            assertTrue(Files.exists(mods.resolve("othermod-0.1.jar")), "other mods kept");

            host.command("click Back");
            screen = host.command("screen");
            // class_442 is the title screen in the host's dumps.
            assertTrue(screen.startsWith("screen net.minecraft.class_442"), screen + host.log());
            // Button 3 on the title screen is the ranked button; with a newer version offered, it
            // leads to the update screen instead of the menu.
            host.command("click 3");
            screen = host.screenWith(UPDATE_SCREEN);
            assertTrue(screen.startsWith(UPDATE_SCREEN), "the menu stays closed:\n" + screen);
            assertTrue(screen.contains("You have 1.0.0; version 9.9.9 is required."), screen);

            host.command("click Download");
            screen = host.screenWith("Saved mcsrranked-simulator-9.9.9.jar");
            assertTrue(screen.contains("Saved mcsrranked-simulator-9.9.9.jar"), screen + host.log());
            // A size above zero shows bytes were written, not just an empty file created.
            assertTrue(Files.size(mods.resolve("mcsrranked-simulator-9.9.9.jar")) > 0);

            host.command("click Back");
            host.command("click 3");
            // The saved jar does not change the running mod's 1.0.0, so the gate still holds.
            assertTrue(host.screenWith(UPDATE_SCREEN).startsWith(UPDATE_SCREEN));
        }
    }

    @Test
    void aDownloadCutOffMidwayLeavesNoJar(@TempDir Path gameDir) throws Exception {
        // Port 0 with backlog 1 on loopback gives a free local port for the single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Reads part of the request so the client's write is consumed; its content is
                    // not checked.
                    s.getInputStream().read(new byte[4096]);
                    // Declares 100000 bytes but sends 1000, so the client sees a body that ends
                    // early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    s.getOutputStream().write(new byte[1000]);
                    s.getOutputStream().flush();
                    // The pause lets the client read the first 1000 bytes; linger with timeout 0
                    // then applies to the close done by try-with-resources.
                    Thread.sleep(200);
                    s.setSoLinger(true, 0); // the connection drops: closed by a reset
                } catch (Exception ignored) {
                }
            }).start();
            // The download is expected under this game dir's mods/, so FabricLoader is pointed at
            // it and mods/ is created first.
            FabricLoader.init(gameDir);
            Files.createDirectories(gameDir.resolve("mods"));
            assertFalse(UpdateChecker.downloadUrl("sim-9.9.9.jar", "http://127.0.0.1:" + server.getLocalPort() + "/mod.jar"));
            // Checking the final name shows the partial bytes were not left behind as a jar.
            assertFalse(Files.exists(gameDir.resolve("mods/sim-9.9.9.jar")), "no half-written jar is left in mods/");
        }
    }

    /**
     * Builds a minimal mod jar: a zip whose fabric.mod.json carries only schema version, id and
     * version, enough for the start-up cleanup to compare copies.
     */
    private static void modJar(Path jar, String id, String version) throws IOException {
        try (OutputStream file = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(file)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(("{\"schemaVersion\":1,\"id\":\"" + id + "\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }
}
