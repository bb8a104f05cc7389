package standin.host;

import com.redlimerl.speedrunigt.timer.InGameTimer;
import com.redlimerl.speedrunigt.timer.InGameTimerUtils;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1934;
import net.minecraft.class_161;
import net.minecraft.class_185;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5363;

/**
 * The host's console commands that do in the stand-in world what the player would (stands in for playing the game):
 * world (what the player is in, its difficulty, each dimension's generator seed, the named entities beside the player), advance &lt;advancement id&gt; (the player earns it), die (the player is killed),
 * finish (the run is completed, through the timer's own completion), gamerule &lt;name&gt; (the world's rule, as /gamerule shows it),
 * difficulty &lt;peaceful|easy|normal|hard&gt; (the options screen's difficulty button; prints the difficulty then). Each acts through the stand-in's own methods.
 */
final class WorldCommands {
    private static final List<String> DIFFICULTIES = List.of("peaceful", "easy", "normal", "hard");

    private WorldCommands() {
    }

    /** Runs one world command; false when the name is none of them. */
    static boolean run(class_310 client, String name, String arg, PrintStream out) {
        switch (name) {
            case "world" -> out.println(describe(client));
            case "advance" -> {
                class_2960 id = new class_2960(arg.trim());
                boolean granted = onPlayer(client, player -> player.method_14236().method_12878(
                        new class_161(id, new class_185(true), List.of("done")), "done"));
                out.println((granted ? "advanced " : "already had ") + id);
            }
            case "die" -> {
                onPlayer(client, player -> player.method_5643(class_1282.field_5849, Float.MAX_VALUE));
                out.println("died");
            }
            case "gamerule" -> {
                class_1132 server = client.method_1576();
                out.println(arg.trim() + " = " + (server == null ? "not in a world" : server.method_30002().method_8450().standin$get(arg.trim())));
            }
            case "difficulty" -> {
                class_1267 wanted = class_1267.values()[DIFFICULTIES.indexOf(arg.trim())];
                class_1267 set = onPlayer(client, player -> {
                    client.method_1576().method_3776(wanted, false);
                    return client.method_1576().method_27728().method_207();
                });
                out.println("difficulty " + DIFFICULTIES.get(set.ordinal()));
            }
            case "finish" -> {
                InGameTimer.complete();
                out.println("finished " + InGameTimerUtils.timeToStringFormat(InGameTimer.getInstance().getInGameTime()));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static String describe(class_310 client) {
        class_1132 server = client.method_1576();
        if (client.field_1687 == null || client.field_1724 == null || server == null) {
            return "world none";
        }
        InGameTimer timer = InGameTimer.getInstance();
        class_3222 player = server.method_3760().method_14602(client.field_1724.method_5667());
        return "world \"" + server.method_27728().method_150() + "\" " + client.field_1687.method_27983().method_29177().method_12832()
                + (server.method_3806() ? " running" : " stopped") + "\nplayer " + client.field_1724.method_7334().getName()
                + " " + modeName(client.field_1724.standin$gameMode()) + " health " + (player == null ? "?" : player.method_6032())
                + "\ntimer " + InGameTimerUtils.timeToStringFormat(timer.getInGameTime()) + (timer.isTimerRunning() ? " running" : " paused")
                + "\ndifficulty " + DIFFICULTIES.get(server.method_27728().method_207().ordinal())
                + "\nseeds overworld " + generatorSeed(server, class_5363.field_25412) + " nether " + generatorSeed(server, class_5363.field_25413)
                + " end " + generatorSeed(server, class_5363.field_25414)
                + "\nnamed" + (player == null ? "" : onPlayer(client, p -> ((class_3218) p.field_6002).field_13960.values().stream()
                        .filter(entity -> entity.method_5797() != null).map(entity -> " " + entity.method_5797().getString()).sorted().collect(Collectors.joining())));
    }

    /** The seed the dimension's generator was made with (what the game's /seed shows for the overworld). */
    private static long generatorSeed(class_1132 server, class_5321<class_5363> dimension) {
        return server.method_27728().method_28057().method_28609().method_29107(dimension).generator.seed;
    }

    private static String modeName(class_1934 mode) {
        return switch (mode) {
            case field_9215 -> "survival";
            case field_9220 -> "creative";
            case field_9216 -> "adventure";
            case field_9219 -> "spectator";
            default -> "none";
        };
    }

    /** Runs the action on the server thread with the server's copy of the local player and waits for it. */
    private static <T> T onPlayer(class_310 client, Function<class_3222, T> action) {
        class_1132 server = client.method_1576();
        if (server == null || client.field_1724 == null) {
            throw new IllegalStateException("not in a world");
        }
        try {
            return server.method_5385(() -> {
                class_3222 player = server.method_3760().method_14602(client.field_1724.method_5667());
                if (player == null) {
                    throw new IllegalStateException("the player is not on the server");
                }
                return action.apply(player);
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
