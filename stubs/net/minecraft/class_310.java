// Stands in for Minecraft 1.16.1's client.MinecraftClient (net.minecraft.class_310): screens, toasts, the task queue and the client's fields; no rendering.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 extends class_1255<Runnable> {
    private static class_310 instance;
    public final File field_1697;
    public final class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774;
    public final class_312 field_1729;
    public final class_757 field_1773;
    public final class_329 field_1705;
    public final class_761 field_1769 = new class_761();
    public class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_636 field_1761;
    public class_239 field_1765;
    public class_1297 field_1719;
    public class_1132 field_1766;
    public boolean field_1759;
    public boolean field_1734;
    public class_2535 field_1746;
    public class_1066 field_1722 = new class_1066();
    private final Queue<Runnable> field_17404 = new ConcurrentLinkedQueue<>();
    private CompletableFuture<Void> field_18174 = CompletableFuture.completedFuture(null);
    private final Thread thread;
    private final class_1041 window;
    private final class_320 session;
    private final class_374 toastManager;
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_918 itemRenderer = new class_918();
    private final class_1071 skinProvider = new class_1071();
    private final class_32 levelStorage;
    private final class_3300 resourceManager = new class_3300() {
        @Override
        public boolean method_18234(class_2960 id) {
            // Looks only on the classpath under assets/namespace/path; the game's resource manager
            // asks its loaded resource packs.
            return class_310.class.getClassLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832()) != null;
        }
    };
    private class_4071 overlay;
    private float tickDelta;
    public volatile boolean running = true;

    public class_310(File runDirectory, long windowHandle) {
        // The window is fixed at 854 by 480 pixels with scale factor 2; the game takes its size
        // from its launch options.
        this(runDirectory, new class_1041(windowHandle, 854, 480, 2.0), launchSession());
    }

    /** The account the launcher's --username/--uuid/--accessToken give: -Dstandin.username, -Dstandin.uuid, -Dstandin.accessToken (default: offline "Player"). */
    private static class_320 launchSession() {
        String name = System.getProperty("standin.username", "Player");
        String uuid = System.getProperty("standin.uuid", java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString());
        return new class_320(name, uuid, System.getProperty("standin.accessToken", "0"), "legacy");
    }

    public class_310(File runDirectory, class_1041 window, class_320 session) {
        super("Client");
        instance = this;
        this.thread = Thread.currentThread();
        this.window = window;
        this.field_1697 = runDirectory;
        this.session = session;
        this.field_1690 = new class_315(this, runDirectory);
        this.field_1774 = new class_309(this);
        this.field_1729 = new class_312(this);
        this.field_1773 = new class_757(this);
        this.field_1705 = new class_329(this);
        this.toastManager = new class_374(this);
        this.levelStorage = new class_32(runDirectory.toPath().resolve("saves"));
    }

    public static class_310 method_1551() {
        return instance;
    }

    @Override
    protected Runnable method_16211(Runnable runnable) {
        return runnable;
    }

    @Override
    protected boolean method_18856(Runnable task) {
        return true;
    }

    @Override
    public Thread method_3777() {
        return this.thread;
    }

    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        if (screen == null && this.field_1687 == null) {
            screen = new class_442();
        }
        this.field_1755 = screen;
        if (screen != null) {
            this.field_1729.method_1610();
            class_304.method_1437();
            screen.method_25423(this, this.window.method_4486(), this.window.method_4502());
        } else {
            this.field_1729.method_1612();
        }
    }

    public void method_1574() {
        this.method_5383();
        // A stopped integrated server has disconnected its players, as the game's shutdown does: back to the title screen.
        if (this.field_1766 != null && this.field_1766.method_3750() && this.field_1687 != null) {
            this.method_18096(new class_442());
        }
        if (this.overlay == null && this.field_1755 != null) {
            this.field_1755.method_25393();
        }
        while (this.overlay == null && this.field_1755 == null && this.field_1724 != null && this.field_1690.standin$keyChat.method_1436()) {
            this.method_1507(new class_408(""));
        }
        for (int i = 0; i < 9; i++) {
            while (this.field_1755 == null && this.field_1724 != null && this.field_1690.standin$keysHotbar[i].method_1436()) {
                if (this.field_1724.method_7325()) {
                    this.field_1705.method_1739().method_1977(i);
                }
            }
        }
    }

    /** Draws one frame: runs the render task queue, ticks when asked, then draws the HUD, screen or overlay and the toasts. */
    public void method_1523(boolean tick) {
        this.method_5383();
        Runnable task;
        while ((task = this.field_17404.poll()) != null) {
            task.run();
        }
        if (tick) {
            this.method_1574();
        }
        class_4587 matrices = new class_4587();
        int mouseX = (int) (this.field_1729.method_1603() * this.window.method_4486() / Math.max(1, this.window.method_4480()));
        int mouseY = (int) (this.field_1729.method_1604() * this.window.method_4502() / Math.max(1, this.window.method_4507()));
        if (this.field_1687 != null) {
            this.field_1705.method_1753(matrices, this.tickDelta);
        }
        if (this.overlay != null) {
            this.overlay.method_25394(matrices, mouseX, mouseY, this.tickDelta);
        } else if (this.field_1755 != null) {
            this.field_1755.method_25394(matrices, mouseX, mouseY, this.tickDelta);
        }
        this.toastManager.method_1996(matrices);
    }

    public void method_1592() {
        this.running = false;
    }

    public void method_1490() {
        // Only clears the running flag here; the game's stop also disconnects from the world and
        // closes its managers and window.
        this.running = false;
    }

    public void method_18099() {
        this.method_18096(new class_424(new class_2588("menu.savingLevel")));
    }

    public void method_18096(class_437 screen) {
        // Only drops these references here; the game's disconnect also stops a running integrated
        // server.
        this.field_1766 = null;
        this.field_1759 = false;
        this.field_1746 = null;
        this.field_1687 = null;
        this.field_1724 = null;
        this.field_1761 = null;
        this.method_1507(screen);
    }

    public void method_18097(class_638 world) {
        this.field_1687 = world;
    }

    public void method_20539(boolean pause) {
        if (this.field_1755 == null) {
            boolean local = this.method_1496();
            this.method_1507(new class_433(!pause || !local));
        }
    }

    /**
     * Empty here; the game starts an integrated server for the named world and joins it.
     */
    public void method_29606(String worldName) {
    }

    public boolean method_1496() {
        return this.field_1759;
    }

    public boolean method_1542() {
        return this.field_1759 && this.field_1766 != null;
    }

    public class_1132 method_1576() {
        return this.field_1766;
    }

    public class_634 method_1562() {
        return this.field_1724 == null ? null : this.field_1724.field_3944;
    }

    public void method_1504(class_1297 entity) {
        this.field_1719 = entity;
    }

    public class_1297 method_1560() {
        return this.field_1719;
    }

    public float method_1488() {
        return this.tickDelta;
    }

    public boolean method_1569() {
        // Always true here; the game reports whether its window has focus.
        return true;
    }

    public void method_18502(class_4071 overlay) {
        this.overlay = overlay;
    }

    public class_4071 method_18506() {
        return this.overlay;
    }

    public class_1041 method_22683() {
        return this.window;
    }

    public class_374 method_1566() {
        return this.toastManager;
    }

    public class_1144 method_1483() {
        return this.soundManager;
    }

    public class_1060 method_1531() {
        return this.textureManager;
    }

    public class_918 method_1480() {
        return this.itemRenderer;
    }

    public class_1071 method_1582() {
        return this.skinProvider;
    }

    public class_320 method_1548() {
        return this.session;
    }

    public class_32 method_1586() {
        return this.levelStorage;
    }

    public class_3300 method_1478() {
        return this.resourceManager;
    }

    public enum class_5366 {
        field_25438, field_25439, field_25440
    }
}
