package dev.velvovel.buildflow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.google.gson.JsonParser;

/**
 * Starts the stand-in game with BuildFlow as a person would, typing the commands, and returns what
 * it printed. Each game loads its classes anew, since the mod keeps its state in static fields.
 */
final class Game {
    private Game() { }

    static String play(Path gameDir, String... commands) throws Exception {
        URL[] classPath = {
            BuildFlowClient.class.getProtectionDomain().getCodeSource().getLocation(),
            JsonParser.class.getProtectionDomain().getCodeSource().getLocation()};
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream out = System.out;
        InputStream in = System.in;
        try (URLClassLoader loader = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
            System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
            System.setIn(new ByteArrayInputStream(String.join("\n", commands).getBytes(StandardCharsets.UTF_8)));
            loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class)
                .invoke(null, (Object) new String[]{"--gameDir", gameDir.toString()});
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** What each hud or screen command drew, in order: element 1 is the first drawing. */
    static String[] frames(String output) {
        return output.split("(hud|screen):");
    }
}
