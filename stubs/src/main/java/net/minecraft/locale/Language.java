// Stand-in for Minecraft's Language.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * The current translations. By default every {@code assets/<namespace>/lang/en_us.json} found on the
 * class path is loaded (namespaces in name order, later keys win).
 */
public class Language {
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    /** Loaded on first use. */
    private static final class Loaded {
        static final Language INSTANCE = loadDefault();
    }

    public static Language getInstance() {
        return Loaded.INSTANCE;
    }

    /** A vanilla name this stand-in has no text for reads as its id in words: item.minecraft.oak_planks → Oak Planks. */
    public String getOrDefault(String key) {
        // Minecraft gives back the key itself for any key it has no text for; here a missing item,
        // block or entity key of the minecraft namespace becomes capitalised words, so
        // block.minecraft.stone_bricks gives Stone Bricks.
        if (!translations.containsKey(key) && key.matches("(item|block|entity)\\.minecraft\\.[a-z_]+")) {
            StringBuilder name = new StringBuilder();
            for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return name.toString();
        }
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    /** The text's characters left to right, each with its style. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, run) -> {
            parts.add(FormattedCharSequence.forward(run, style));
            return java.util.Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    /**
     * Merges the en_us.json of every namespace found on the class path, where Minecraft's default
     * language reads only the minecraft namespace's file.
     */
    private static Language loadDefault() {
        Map<String, String> out = new HashMap<>();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader loader = context != null ? context : Language.class.getClassLoader();
        List<String> files = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) files.addAll(langFiles(roots.nextElement()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.stream().distinct().sorted().forEach(path -> {
            try {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Values are kept as written; Minecraft rewrites %d and %f style
                        // placeholders to %s while loading.
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) out.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return new Language(out);
    }

    /** The {@code assets/<ns>/lang/en_us.json} paths under one class path root's assets folder. */
    private static List<String> langFiles(URL assets) throws IOException {
        List<String> out = new ArrayList<>();
        if (assets.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) assets.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(out::add);
            }
        } else if (assets.getProtocol().equals("file")) {
            try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                namespaces.filter(ns -> Files.isRegularFile(ns.resolve("lang/en_us.json")))
                        .forEach(ns -> out.add("assets/" + ns.getFileName() + "/lang/en_us.json"));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return out;
    }
}
