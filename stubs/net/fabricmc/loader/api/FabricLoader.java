package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric Loader's FabricLoader: the game dir (set by the host, "run" otherwise), its
 * config dir, and one mod per fabric.mod.json on the class path.
 */
public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        try {
            // Only fabric.mod.json resources on the class path become mods, so ids that Fabric
            // Loader supplies itself, such as minecraft, java and fabricloader, give an empty
            // Optional here.
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    Version version = SemanticVersion.parse(json.get("version").getAsString());
                    mods.put(id, new ModContainer(new ModMetadata(id, version)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (VersionParsingException e) {
            throw new IllegalStateException("Bad version in fabric.mod.json", e);
        }
    }

    /** Called by the host before anything else asks for the loader. */
    public static synchronized FabricLoader init(Path gameDir) {
        instance = new FabricLoader(gameDir);
        return instance;
    }

    public static synchronized FabricLoader getInstance() {
        return instance != null ? instance : init(Paths.get("run"));
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }
}
