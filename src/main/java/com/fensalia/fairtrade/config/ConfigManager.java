package com.fensalia.fairtrade.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.text.ServerText;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Loads {@code config/fairtrade.json} and keeps the result in memory.
 */
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * Volatile, so a config swapped in by load or apply is seen by other threads without locking;
     * readers should fetch it once per operation.
     */
    private static volatile FairTradeConfig current = new FairTradeConfig();

    private ConfigManager() {}

    public static FairTradeConfig get() {
        return current;
    }

    public static Path path() {
        return Platform.INSTANCE.configDir().resolve("fairtrade.json");
    }

    /**
     * Loads the config file, writing the defaults when it is absent. Returns false when an
     * existing file could not be read/parsed; the previous settings then stay active.
     */
    public static boolean load() {
        Path path = path();
        // A missing file is not an error: the defaults become active and are written out, so the
        // next load reads a real file.
        if (Files.notExists(path)) {
            FairTradeConfig defaults = new FairTradeConfig();
            current = defaults;
            save(defaults); // write the defaults out
            return true;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            FairTradeConfig loaded = GSON.fromJson(reader, FairTradeConfig.class);
            // An empty file makes Gson return null, which falls back to the defaults instead of
            // failing.
            if (loaded == null) loaded = new FairTradeConfig();
            // Sanitize and write back, so the file matches the current schema.
            loaded.sanitize();
            current = loaded;
            // Writing back after sanitize rewrites the file with clamped values and any fields
            // added since, so the file matches what is active.
            save(loaded);
            return true;
        } catch (IOException | JsonParseException e) {
            FairTrade.LOGGER.error("Failed to read {}, keeping previous settings", path, e);
            return false;
        }
    }

    /** A deep copy of the active configuration. */
    public static FairTradeConfig copy() {
        // A JSON round trip gives a copy that shares no nested objects, so edits to it leave the
        // active config untouched until apply.
        return GSON.fromJson(GSON.toJson(current), FairTradeConfig.class);
    }

    /** Activates edited settings: sanitizes and persists them, swaps the active config, reloads the
     *  server text and clears the shop cache. */
    public static void apply(FairTradeConfig edited) {
        edited.sanitize();
        current = edited;
        save(edited);
        ServerText.load(edited.serverLanguage);
        ShopRegistry.INSTANCE.clear();
    }

    private static void save(FairTradeConfig config) {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            // A failed write is only logged; the new settings stay active in memory even though
            // the file keeps the old content.
            FairTrade.LOGGER.error("Failed to write {}", path, e);
        }
    }
}
