package com.fensalia.fairtrade.client.blueprint;

import com.fensalia.fairtrade.FairTrade;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The rebindable keys a hologram uses while one is projected.
 *
 * <p>They are read by polling {@link KeyMapping#consumeClick}, not registered
 * as click listeners.
 */
public final class GhostKeys {

    public static final Identifier CATEGORY = FairTrade.id("blueprints");

    /** One rebindable ghost-build key and its default. */
    public enum Key {
        // Move a layer up or down; PgUp / PgDn by default.
        LAYER_UP(GLFW.GLFW_KEY_PAGE_UP),
        LAYER_DOWN(GLFW.GLFW_KEY_PAGE_DOWN),
        LAYERS(GLFW.GLFW_KEY_HOME),
        NEXT_LAYER(GLFW.GLFW_KEY_K),
        MOVE_AXIS(GLFW.GLFW_KEY_N),
        MOVE_PLUS(GLFW.GLFW_KEY_RIGHT),
        MOVE_MINUS(GLFW.GLFW_KEY_LEFT),
        MOVE_PLUS_2(GLFW.GLFW_KEY_UP),
        MOVE_MINUS_2(GLFW.GLFW_KEY_DOWN),
        MATERIALS(GLFW.GLFW_KEY_M),
        SHARE(GLFW.GLFW_KEY_J);

        final int defaultKey;

        Key(int defaultKey) {
            this.defaultKey = defaultKey;
        }

        String translationKey() {
            // MOVE_PLUS_2 gives "key.fairtrade.ghost_move_plus_2", so renaming a constant changes
            // its translation key.
            return "key.fairtrade.ghost_" + name().toLowerCase(Locale.ROOT);
        }
    }

    private static final Map<Key, KeyMapping> MAPPINGS = new EnumMap<>(Key.class);

    private GhostKeys() {
    }

    /** Creates and remembers a mapping for every key in {@code category}. */
    public static List<KeyMapping> create(KeyMapping.Category category) {
        List<KeyMapping> made = new ArrayList<>();
        for (Key key : Key.values()) {
            KeyMapping mapping = new KeyMapping(key.translationKey(), key.defaultKey, category);
            // A second create replaces the remembered mapping, so mappings from an earlier call
            // are no longer polled.
            MAPPINGS.put(key, mapping);
            made.add(mapping);
        }
        return made;
    }

    /**
     * The mapping for {@code key}, or null until {@link #create} has run.
     */
    public static @Nullable KeyMapping mapping(Key key) {
        return MAPPINGS.get(key);
    }

    /**
     * How many times each ghost key was pressed since the last poll. Every
     * mapping's pending clicks are drained.
     */
    static Map<Key, Integer> presses() {
        Map<Key, Integer> presses = new EnumMap<>(Key.class);
        MAPPINGS.forEach((key, mapping) -> {
            int count = 0;
            // consumeClick yields true once per queued click, so looping counts every press since
            // the last poll: two presses in one tick give 2, not 1.
            while (mapping.consumeClick()) {
                count++;
            }
            // Zero counts are stored too, so every created key has an entry; before create runs
            // the result is empty.
            presses.put(key, count);
        });
        return presses;
    }
}
