// Stand-in for Architectury API 13: platform queries (config folder, environment), set by the stand-in launcher.
package dev.architectury.platform;

import dev.architectury.utils.Env;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Platform {
    /**
     * Both values start as run and CLIENT until the launcher sets them, where Architectury asks
     * the mod loader.
     */
    private static Path gameFolder = Path.of("run");
    private static Env environment = Env.CLIENT;

    private Platform() {}

    public static Path getConfigFolder() {
        return gameFolder.resolve("config");
    }

    public static Env getEnvironment() {
        return environment;
    }

    public static void standinSetGameFolder(Path folder) {
        gameFolder = folder;
        try {
            Files.createDirectories(getConfigFolder());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void standinSetEnvironment(Env env) {
        environment = env;
    }
}
