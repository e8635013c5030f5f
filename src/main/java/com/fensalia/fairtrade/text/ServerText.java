package com.fensalia.fairtrade.text;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fensalia.fairtrade.FairTrade;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

/**
 * Server-side text in one configurable language.
 *
 * <p>Component-based messages carry the loaded server-language text as their fallback, so a client
 * without the key still sees the server's wording.
 */
public final class ServerText {

    private static final String DEFAULT_LANGUAGE = "en_us";

    /** the active language when loaded, English otherwise. */
    private static volatile Map<String, String> fallbacks = Map.of();

    private ServerText() {}

    /** load the configured language, falling back to English when its file is missing. */
    public static void load(String language) {
        // Locale.ROOT keeps the lowering independent of the server's default locale, since
        // resource paths are lower case.
        String normalized = language.toLowerCase(Locale.ROOT);
        Map<String, String> loaded = read(normalized);
        // English is only retried when a different language failed; a failed English load leaves
        // the map empty.
        if (loaded == null && !normalized.equals(DEFAULT_LANGUAGE)) {
            FairTrade.LOGGER.warn("No language file for server_language '{}', using {}",
                    language, DEFAULT_LANGUAGE);
            loaded = read(DEFAULT_LANGUAGE);
        }
        // A Map.copyOf result rejects null keys and values, so a JSON null value throws here
        // rather than in read.
        fallbacks = loaded == null ? Map.of() : Map.copyOf(loaded);
    }

    /** translatable text carrying the server-language fallback. */
    public static MutableComponent tr(String key, Object... args) {
        // A null fallback when the key is unknown; the client then shows its own translation or
        // the raw key.
        return Component.translatableWithFallback(key, fallbacks.get(key), args);
    }

    /** the raw loaded text for a key, for formatting into freeform messages; null when unknown. */
    public static @Nullable String fallback(String key) {
        return fallbacks.get(key);
    }

    /**
     * Returns null when the file is absent or unreadable, and also when Gson reads an empty file
     * as null.
     */
    public static @Nullable Map<String, String> read(String language) {
        String path = "/assets/fairtrade/lang/" + language + ".json";
        // The path starts with a slash, so the lookup is absolute in the classpath rather than
        // relative to this package.
        try (InputStream in = ServerText.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                return new Gson().fromJson(reader, type);
            }
        } catch (IOException | RuntimeException e) {
            FairTrade.LOGGER.error("Failed to read language file {}", path, e);
            return null;
        }
    }
}
