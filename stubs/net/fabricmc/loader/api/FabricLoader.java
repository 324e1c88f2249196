// Stand-in for Fabric Loader, written from the calls of the BuildFlow mod; not the real loader.
package net.fabricmc.loader.api;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() { return instance; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /**
     * The host's side: reads every fabric.mod.json on the class path, creates each client
     * entrypoint it names and calls its onInitializeClient, then prints a line for the mod.
     */
    public static void launch(Path gameDir) throws Exception {
        instance = new FabricLoader(gameDir);
        ClassLoader loader = FabricLoader.class.getClassLoader();
        Enumeration<URL> files = loader.getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            JsonArray client = entrypoints == null ? null : entrypoints.getAsJsonArray("client");
            for (JsonElement entrypoint : client == null ? new JsonArray() : client) {
                Object initializer = Class.forName(entrypoint.getAsString(), true, loader).getDeclaredConstructor().newInstance();
                ((ClientModInitializer) initializer).onInitializeClient();
            }
            System.out.println("Loaded mod " + mod.get("name").getAsString() + " " + mod.get("version").getAsString()
                + " (" + mod.get("id").getAsString() + ")");
        }
    }
}
