package standin.host.boot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;

/**
 * The host program's start (stands in for the Fabric launcher): without a display it runs itself
 * again under a private Xvfb; then it sets up Mixin with the configs named in fabric.mod.json and
 * hands over to {@code standin.host.GameHost} inside the weaving class loader.
 * Usage: {@code standin.host.boot.Main [gameDir]} (default {@code run}); commands on standard input.
 */
public final class Main {
    private Main() {
    }

    /** Each woven mixin class and the classes its {@code @Mixin} names (none for a {@code @Pseudo} one), from its bytecode. */
    private static final Map<String, List<String>> DECLARED_TARGETS = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        // The game's log shows info and warning lines (log4j's own default shows errors alone).
        System.getProperties().putIfAbsent("org.apache.logging.log4j.level", "INFO");
        Path gameDir = Paths.get(args.length > 0 ? args[0] : "run");
        if (System.getenv("DISPLAY") == null && System.getenv("WAYLAND_DISPLAY") == null && onPath("Xvfb")) {
            System.exit(runUnderXvfb(args));
        }
        PrintStream out = System.out;
        System.setOut(System.err);
        // The mod's outside services are the stand-in servers on this machine unless a setting says otherwise.
        String local = "127.0.0.1:" + System.getProperty("standin.port", "17432");
        System.getProperties().putIfAbsent("mcsr.rankedRoomWsUrl", "ws://" + local + "/ws/ranked-private");
        System.getProperties().putIfAbsent("mcsr.modrinthApiUrl", "http://" + local + "/updates/v2");
        System.getProperties().putIfAbsent("mcsr.rankedApiUrl", "http://" + local + "/ranked-api/");
        System.getProperties().putIfAbsent("fabric.development", "true");

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        JsonObject modJson = readJson("fabric.mod.json");
        for (JsonElement config : modJson.getAsJsonArray("mixins")) {
            addConfiguration(config.getAsString());
        }
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        List<Config> configs = new ArrayList<>(Mixins.getConfigs());
        WeavingClassLoader loader = new WeavingClassLoader(Main.class.getClassLoader());
        HostMixinService.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> host = loader.loadClass("standin.host.GameHost");
        List<String> audit = applyAllMixins(configs, loader);
        int status;
        try {
            status = (int) host.getMethod("run", Path.class, PrintStream.class, List.class, JsonObject.class).invoke(null, gameDir, out, audit, modJson);
        } catch (InvocationTargetException e) {
            System.err.println("[host] the game crashed:");
            e.getCause().printStackTrace();
            out.println("crashed: " + e.getCause());
            status = 1;
        }
        out.flush();
        System.exit(status);
    }

    /**
     * Stands in for Mixin's environment audit: loads every mixin target through the weaving loader
     * (without initialising it), so every mixin applies now. Returns a summary line, then the failures:
     * a target that fails to load, and a mixin whose target class is missing (Mixin skips it with a log line).
     */
    private static List<String> applyAllMixins(List<Config> configs, ClassLoader loader) {
        Set<String> targets = new TreeSet<>();
        for (Config config : configs) {
            targets.addAll(config.getConfig().getTargets());
        }
        List<String> failures = new ArrayList<>();
        DECLARED_TARGETS.forEach((mixin, declared) -> declared.stream()
                .filter(target -> Main.class.getClassLoader().getResource(target + ".class") == null)
                .forEach(target -> failures.add(mixin + ": target " + target + " not found")));
        for (String target : targets) {
            try {
                Class.forName(target.replace('/', '.'), false, loader);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(target + ": " + cause.toString().split(" \\[")[0]);
                System.err.println("[host] mixin audit: " + target + " failed:");
                e.printStackTrace();
            }
        }
        failures.add(0, "audit: " + targets.size() + " mixin targets, " + failures.size() + " failed");
        System.err.println("[host] " + failures.get(0));
        return failures;
    }

    /** Registers a mixin config, leaving out (and reporting) mixin classes that are not compiled. */
    private static void addConfiguration(String name) throws ClassNotFoundException, IOException {
        JsonObject config = readJson(name);
        String pkg = config.get("package").getAsString();
        for (String side : new String[] {"mixins", "client", "server"}) {
            if (!config.has(side)) {
                continue;
            }
            JsonArray kept = new JsonArray();
            for (JsonElement mixin : config.getAsJsonArray(side)) {
                String className = pkg + "." + mixin.getAsString();
                if (Main.class.getClassLoader().getResource(className.replace('.', '/') + ".class") != null) {
                    kept.add(mixin);
                    DECLARED_TARGETS.put(className, declaredTargets(className));
                } else {
                    System.err.println("[host] mixin " + className + " (" + name + ") is not compiled: not woven");
                }
            }
            config.add(side, kept);
        }
        HostMixinService.CONFIGS.put(name, config.toString().getBytes(StandardCharsets.UTF_8));
        Mixins.addConfiguration(name);
    }

    private static List<String> declaredTargets(String className) throws ClassNotFoundException, IOException {
        ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(className, false, ClassReader.SKIP_CODE);
        AnnotationNode mixin = Annotations.getInvisible(node, Mixin.class);
        List<String> targets = new ArrayList<>();
        if (Annotations.getInvisible(node, Pseudo.class) != null) {
            return targets; // a @Pseudo mixin's target belongs to another mod, which may be absent
        }
        Annotations.<Type>getValue(mixin, "value", true).forEach(type -> targets.add(type.getInternalName()));
        Annotations.<String>getValue(mixin, "targets", true).forEach(target -> targets.add(target.replace('.', '/')));
        return targets;
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException(resource + " is not on the class path");
            }
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static boolean onPath(String program) {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, program).canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Under the private Xvfb nobody answers a file dialog: a stand-in for zenity (the dialog program the
     * LWJGL file dialogs run) goes first on the PATH. It answers with the path the host's {@code pick}
     * command left in {@code answer}, once; with none left, the dialog is cancelled.
     */
    private static Path writeDialogStandIn() throws IOException {
        Path dir = Files.createTempDirectory("standin-dialog");
        Path zenity = dir.resolve("zenity");
        Files.writeString(zenity, "#!/bin/sh\n# Stands in for zenity, answering file dialogs from the host's pick command.\n"
                + "case \"$*\" in *--version*) echo 3.44.0; exit 0;; esac\n"
                + "[ -f \"$STANDIN_DIALOG_DIR/answer\" ] || exit 1\n"
                + "cat \"$STANDIN_DIALOG_DIR/answer\"; rm -f \"$STANDIN_DIALOG_DIR/answer\"\n");
        zenity.toFile().setExecutable(true);
        for (Path p : List.of(dir, dir.resolve("answer"), zenity)) {
            p.toFile().deleteOnExit();
        }
        return dir;
    }

    /**
     * Starts Xvfb on a display it picks itself (so hosts started together each get their own, and one ending
     * stops no other's), runs this program again with DISPLAY set, and stops Xvfb.
     */
    private static int runUnderXvfb(String[] args) throws IOException, InterruptedException {
        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x720x24", "-nolisten", "tcp")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Xvfb writes its display's number to standard output once it takes connections.
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            List<String> command = new ArrayList<>();
            command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add(Main.class.getName());
            command.addAll(List.of(args));
            ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
            builder.environment().put("DISPLAY", ":" + display);
            Path dialogDir = writeDialogStandIn();
            builder.environment().put("STANDIN_DIALOG_DIR", dialogDir.toString());
            builder.environment().put("PATH", dialogDir + File.pathSeparator + System.getenv().getOrDefault("PATH", ""));
            Process child = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                child.destroy();
                xvfb.destroy();
            }));
            return child.waitFor();
        } finally {
            xvfb.destroy();
            xvfb.waitFor();
        }
    }
}
