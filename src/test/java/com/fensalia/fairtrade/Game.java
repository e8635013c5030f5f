package com.fensalia.fairtrade;

import host.launch.Launcher;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The README's start, in process: boots the stand-in game once per test JVM with the chosen loader's
 * mod jar (mixins applied) and feeds it input lines; each call returns what the game printed.
 */
public final class Game {
    private static Object session;
    private static Method run;

    private Game() {
    }

    public static synchronized void boot(String loader) throws Exception {
        if (session != null) return;
        Path run = Path.of("run", loader);
        if (Files.exists(run)) try (Stream<Path> files = Files.walk(run)) {
            files.sorted(Comparator.reverseOrder()).forEach(Game::delete);
        }
        Path jar = Path.of("target", "fairtrade-1.0.0-" + loader + ".jar");
        ClassLoader classes = Launcher.boot(loader, jar);
        Thread.currentThread().setContextClassLoader(classes);
        Class<?> type = Class.forName("host.Session", true, classes);
        session = type.getMethod("start", String.class, Path.class).invoke(null, loader, jar);
        Game.run = type.getMethod("run", String.class);
    }

    /** Runs the lines in order and returns everything they printed. */
    public static String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(run.invoke(session, line));
        return out.toString();
    }

    private static void delete(Path path) {
        try {
            Files.delete(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
