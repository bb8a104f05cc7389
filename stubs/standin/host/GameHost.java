/*
 * Drives the client the way the game's own main loop would, but each pass runs one client tick,
 * one draw and at most one queued command, paced to 50 ms; the game instead draws frames as often
 * as it can and runs as many ticks as the elapsed time calls for. Input reaches screens and the
 * keyboard and mouse handlers as direct calls from scripted commands, not from GLFW events.
 */
package standin.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mcsrranked.queui.gui.screen.QueUIScreen;
import com.redlimerl.speedrunigt.timer.TimerDrawer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1060;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_350;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_437;
import net.minecraft.class_442;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

/**
 * The host program's game side (stands in for the game's start and main loop), run inside the weaving
 * class loader: opens a hidden GL window, makes the client, calls the mod's entrypoints, opens the
 * title screen and runs the client at 20 ticks a second, drawing each tick. One command from standard
 * input per tick: screen, click [ctrl+]&lt;label or index (list rows too) or x y&gt;, type &lt;text&gt;, key &lt;name or chord, e.g. f3+c&gt;,
 * scroll &lt;x y amount&gt;, wait &lt;seconds&gt;, audit,
 * pick [path] (the next file dialog's answer), textures (bound in the last frame), textat (the last frame's
 * text with where it was drawn), quit.
 * Each command's output ends with a line {@code end}, after a line {@code opened <folder or address>} for each
 * folder or link the game was asked to open during it.
 */
public final class GameHost {
    private static final long TICK_NANOS = 50_000_000L;
    private final class_310 client;
    private final long window;
    private final PrintStream out;
    private final TimerDrawer timerDrawer;
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private List<class_2960> lastFrameTextures = List.of();
    private List<String> lastFrameTextAt = List.of();
    private long waitUntil;
    private String waitDone;
    private boolean running = true;
    private final List<String> audit;

    private GameHost(class_310 client, long window, PrintStream out, List<String> audit) {
        this.client = client;
        this.window = window;
        this.out = out;
        this.audit = audit;
        this.timerDrawer = new TimerDrawer(client);
    }

    /**
     * {@code audit}: the mixin audit's result, first line the summary, then one line per failure; {@code modJson}: the
     * mod's fabric.mod.json, as Main read it.
     */
    public static int run(Path gameDir, PrintStream out, List<String> audit, JsonObject modJson) throws Exception {
        Files.createDirectories(gameDir);
        FabricLoader.init(gameDir);
        long window = openWindow();
        class_310 client = new class_310(gameDir.toFile(), window);
        GameHost host = new GameHost(client, window, out, audit);
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        callEntrypoints(entrypoints, "main", e -> ((ModInitializer) e).onInitialize());
        callEntrypoints(entrypoints, "client", e -> ((ClientModInitializer) e).onInitializeClient());
        client.method_1507(new class_442());
        host.readCommands();
        host.loop();
        if (window != 0L) {
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
        }
        return 0;
    }

    private static long openWindow() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            System.err.println("[host] no display: running without a GL context");
            return 0L;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        // The window is kept hidden, and a machine with no display or no window still runs, with
        // window 0 and no GL; the game's own startup fails there instead.
        long window = GLFW.glfwCreateWindow(854, 480, "host", 0L, 0L);
        if (window == 0L) {
            System.err.println("[host] no GL window: running without a GL context");
            GLFW.glfwTerminate();
            return 0L;
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        return window;
    }

    /** Calls each entrypoint of this kind; one whose classes are not (all) compiled yet is reported and skipped. */
    private static void callEntrypoints(JsonObject entrypoints, String kind, Consumer<Object> call) throws ReflectiveOperationException {
        if (entrypoints == null || !entrypoints.has(kind)) {
            return;
        }
        for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
            String className = entry.getAsString();
            try {
                // Only plain class-name strings work: Fabric Loader also accepts object entries
                // with an adapter and a value, and it stops the launch when an entrypoint fails to
                // load, where this reports it and goes on.
                call.accept(Class.forName(className, true, GameHost.class.getClassLoader()).getConstructor().newInstance());
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[host] " + kind + " entrypoint " + className + " is not available:");
                e.printStackTrace();
            }
        }
    }

    private void readCommands() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line);
                }
            } catch (IOException e) {
                System.err.println("[host] standard input: " + e);
            }
            commands.add("quit");
        }, "host-commands");
        reader.setDaemon(true);
        reader.start();
    }

    private void loop() throws InterruptedException {
        long next = System.nanoTime();
        while (running && client.running) {
            client.method_1574();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            class_1060.standin$takeBound();
            class_327.standin$takeDrawnTextAt();
            // Drawn with its tick flag false, as the tick already ran above; the game passes true
            // and lets its render call run the pending ticks.
            client.method_1523(false);
            if (client.field_1687 != null) {
                timerDrawer.draw();
            }
            lastFrameTextures = class_1060.standin$takeBound();
            lastFrameTextAt = class_327.standin$takeDrawnTextAt();
            if (window != 0L) {
                GLFW.glfwPollEvents();
            }
            step();
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            } else {
                // When a pass overruns, the schedule restarts from now, so missed ticks are
                // dropped; the game's loop catches up instead, up to 10 ticks in one frame.
                next = System.nanoTime();
            }
        }
    }

    private void step() {
        if (System.currentTimeMillis() < waitUntil) {
            return;
        }
        if (waitDone != null) {
            out.println(waitDone);
            out.println("end");
            out.flush();
            waitDone = null;
        }
        String line = commands.poll();
        if (line == null || line.isBlank() || line.startsWith("#")) {
            return;
        }
        String[] parts = line.trim().split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        try {
            switch (parts[0]) {
                case "screen" -> printScreen();
                case "click" -> click(arg);
                case "type" -> type(arg);
                case "key" -> key(arg);
                case "scroll" -> scroll(arg);
                case "wait" -> {
                    waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                    waitDone = "waited " + arg;
                    return;
                }
                case "audit" -> printAudit();
                case "pick" -> pick(arg);
                case "textures" -> lastFrameTextures.forEach(id -> out.println("  " + id));
                case "textat" -> lastFrameTextAt.forEach(t -> out.println("  " + t));
                case "quit" -> {
                    running = false;
                    out.println("bye");
                }
                default -> {
                    if (!WorldCommands.run(client, parts[0], arg, out)) {
                        out.println("error: unknown command " + parts[0]);
                    }
                }
            }
        } catch (RuntimeException | LinkageError e) {
            out.println("error: " + e);
            e.printStackTrace();
        }
        class_156.class_158.standin$takeOpened().forEach(opened -> out.println("opened " + opened));
        out.println("end");
        out.flush();
    }

    private void printAudit() {
        for (int i = 0; i < audit.size(); i++) {
            out.println(i == 0 ? audit.get(i) : "  " + audit.get(i));
        }
    }

    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.println("screen none");
        } else {
            out.println("screen " + screen.getClass().getName() + " \"" + screen.method_25440().getString() + "\"");
            List<class_364> widgets = widgets(screen);
            for (int i = 0; i < widgets.size(); i++) {
                out.println("  [" + i + "] " + describe(widgets.get(i)));
            }
        }
        out.println("text:");
        for (String text : lastFrameTextAt) {
            out.println("  " + text.substring(text.indexOf(' ') + 1));
        }
    }

    /** The screen's widgets in order: its children, with parent elements (pagination, lists) opened up. */
    private static List<class_364> widgets(class_437 screen) {
        List<class_364> found = new ArrayList<>();
        Set<class_364> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        collect(screen.method_25396(), found, seen);
        if (screen instanceof QueUIScreen queUIScreen) {
            collect(List.of(queUIScreen.getPagination()), found, seen);
        }
        return found;
    }

    private static void collect(List<? extends class_364> elements, List<class_364> found, Set<class_364> seen) {
        for (class_364 element : elements) {
            if (!seen.add(element)) {
                continue;
            }
            if (element instanceof class_4069 parent && !(element instanceof class_339)
                    && !(element instanceof class_350.class_351<?> && parent.method_25396().isEmpty())) {
                collect(parent.method_25396(), found, seen);
            } else {
                found.add(element);
            }
        }
    }

    private static String describe(class_364 element) {
        if (!(element instanceof class_339 widget)) {
            return element.getClass().getName();
        }
        StringBuilder s = new StringBuilder(widget.getClass().getName()).append(" \"")
                .append(widget.method_25369().getString()).append("\" at ").append(widget.field_22760).append(',')
                .append(widget.field_22761).append(' ').append(widget.method_25368()).append('x').append(widget.method_25364());
        if (!widget.field_22763) {
            s.append(" inactive");
        }
        if (!widget.field_22764) {
            s.append(" hidden");
        }
        if (widget instanceof class_342 field) {
            s.append(" text=\"").append(field.method_1882()).append('"');
        }
        return s.toString();
    }

    /** Clicks the middle of a widget, found by index or by label (exact first, then contained), or the point "x y". */
    private void click(String target) {
        boolean ctrl = target.toLowerCase(Locale.ROOT).startsWith("ctrl+");
        target = ctrl ? target.substring(5) : target;
        class_437 screen = client.field_1755;
        if (screen != null && target.matches("\\d+ \\d+")) {
            String[] xy = target.split(" ");
            out.println("clicked at " + target);
            press(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), ctrl);
            return;
        }
        List<class_364> widgets = screen != null ? widgets(screen) : List.of();
        int index = -1;
        if (target.matches("\\d+")) {
            index = Integer.parseInt(target);
        } else {
            for (int pass = 0; pass < 2 && index < 0; pass++) {
                for (int i = 0; i < widgets.size() && index < 0; i++) {
                    if (widgets.get(i) instanceof class_339 widget) {
                        String label = widget.method_25369().getString().toLowerCase(Locale.ROOT);
                        String wanted = target.toLowerCase(Locale.ROOT);
                        if (pass == 0 ? label.equals(wanted) : label.contains(wanted)) {
                            index = i;
                        }
                    }
                }
            }
        }
        int[] entryAt = index >= 0 && index < widgets.size() ? entryCenter(screen.method_25396(), widgets.get(index)) : null;
        if (entryAt != null) {
            out.println("clicked [" + index + "] " + describe(widgets.get(index)));
            press(screen, entryAt[0], entryAt[1], ctrl);
            return;
        }
        if (index < 0 || index >= widgets.size() || !(widgets.get(index) instanceof class_339 widget)) {
            out.println("error: no widget " + target);
            return;
        }
        double x = widget.field_22760 + widget.method_25368() / 2.0;
        double y = widget.field_22761 + widget.method_25364() / 2.0;
        out.println("clicked [" + index + "] " + describe(widget));
        press(screen, x, y, ctrl);
    }

    /** A click, with Ctrl held through it when asked. */
    private void press(class_437 screen, double x, double y, boolean ctrl) {
        if (ctrl) {
            // Ctrl is held by sending its key event to the keyboard handler around the click, but
            // the click itself goes straight to the screen with button 0, not through the mouse
            // handler, so the cursor position does not move.
            client.field_1774.method_1466(window, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_CONTROL);
        }
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        if (ctrl) {
            client.field_1774.method_1466(window, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        }
    }

    /** The middle of a list entry's row, looked up in the lists among these elements. */
    private static int[] entryCenter(List<? extends class_364> elements, class_364 entry) {
        for (class_364 element : elements) {
            if (element instanceof class_350<?> list) {
                int[] center = list.standin$entryCenter(entry);
                if (center != null) {
                    return center;
                }
            }
            if (element instanceof class_4069 parent && !(element instanceof class_339)) {
                int[] center = entryCenter(parent.method_25396(), entry);
                if (center != null) {
                    return center;
                }
            }
        }
        return null;
    }

    /** The answer the next file dialog gets (a path; none: cancel), through the stand-in dialog Main put on the PATH. */
    private void pick(String path) {
        String dir = System.getenv("STANDIN_DIALOG_DIR");
        if (dir == null) {
            out.println("error: file dialogs are answered on the display, not here");
            return;
        }
        try {
            Path answer = Path.of(dir, "answer");
            if (path.isBlank()) {
                Files.deleteIfExists(answer);
            } else {
                Files.writeString(answer, Path.of(path).toAbsolutePath().toString());
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        out.println(path.isBlank() ? "pick: cancel" : "pick " + path);
    }

    private void type(String text) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.println("error: no screen");
            return;
        }
        for (char c : text.toCharArray()) {
            // Each char goes straight to the screen with no modifiers; the game would pass it
            // through the keyboard handler's char callback first.
            screen.method_25400(c, 0);
        }
        out.println("typed \"" + text + "\"");
    }

    /**
     * Presses and releases a key through the client's keyboard; e.g. "escape", "enter", "g", "ctrl+c", "f3".
     * A chord holds each key before the last while the last is pressed: "f3+c", "lctrl+rctrl".
     */
    private void key(String name) {
        int mods = 0;
        String keyName = name.toLowerCase(Locale.ROOT);
        for (boolean more = true; more; ) {
            more = false;
            for (String prefix : new String[] {"ctrl+", "shift+", "alt+"}) {
                if (keyName.startsWith(prefix)) {
                    mods |= prefix.equals("ctrl+") ? GLFW.GLFW_MOD_CONTROL : prefix.equals("shift+") ? GLFW.GLFW_MOD_SHIFT : GLFW.GLFW_MOD_ALT;
                    keyName = keyName.substring(prefix.length());
                    more = true;
                }
            }
        }
        String[] names = keyName.split("\\+");
        int[] keys = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            String glfwName = switch (names[i]) {
                case "esc" -> "escape";
                case "return" -> "enter";
                case "lctrl" -> "left_control";
                case "rctrl" -> "right_control";
                default -> names[i];
            };
            try {
                keys[i] = GLFW.class.getField("GLFW_KEY_" + glfwName.toUpperCase(Locale.ROOT)).getInt(null);
            } catch (ReflectiveOperationException e) {
                out.println("error: unknown key " + name);
                return;
            }
        }
        for (int key : keys) {
            client.field_1774.method_1466(window, key, 0, GLFW.GLFW_PRESS, mods);
        }
        for (int i = keys.length - 1; i >= 0; i--) {
            client.field_1774.method_1466(window, keys[i], 0, GLFW.GLFW_RELEASE, mods);
        }
        out.println("key " + name);
    }

    /** Turns the mouse wheel at the point "x y amount" (screen coordinates; a negative amount scrolls down). */
    private void scroll(String arg) {
        String[] parts = arg.trim().split(" ");
        class_1041 w = client.method_22683();
        client.field_1729.method_1601(window, Double.parseDouble(parts[0]) * w.method_4480() / w.method_4486(),
                Double.parseDouble(parts[1]) * w.method_4507() / w.method_4502());
        client.field_1729.method_1598(window, 0, Double.parseDouble(parts[2]));
        out.println("scrolled " + parts[2] + " at " + parts[0] + " " + parts[1]);
    }
}
