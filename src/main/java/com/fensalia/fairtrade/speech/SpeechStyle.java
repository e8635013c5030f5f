package com.fensalia.fairtrade.speech;

import java.util.Map;

/**
 * Everything presentational about a voice: how it looks above a head and which colour a speaker's
 * name gets, kept pure and level-free.
 */
public final class SpeechStyle {

    private SpeechStyle() {}

    /** A bubble's background and text colours (RGB), its scale, and whether it shakes. */
    public enum Look {
        /** Dark text on cream — ordinary speech. */
        SAY(0xF1E4C3, 0x2E2418, 1.0f, false),
        /** Light text on red, larger — a chant. Shakes. */
        CHANT(0xB3261E, 0xFFF4E0, 1.3f, true),
        /** Light text on green, slightly larger — a cheer. */
        CHEER(0x2E7D32, 0xF1FFE8, 1.2f, false);

        private final int background;
        private final int text;
        private final float scale;
        private final boolean shakes;

        Look(
                final int background,
                final int text,
                final float scale,
                final boolean shakes) {
            this.background = background;
            this.text = text;
            this.scale = scale;
            this.shakes = shakes;
        }

        public int background() {
            return background;
        }

        public int text() {
            return text;
        }

        public float scale() {
            return scale;
        }

        public boolean shakes() {
            return shakes;
        }

        /**
         * An ordinal out of range, such as one read from a packet, falls back to SAY instead of
         * failing.
         */
        public static Look byOrdinal(final int ordinal) {
            final Look[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SAY;
        }
    }

    private static final String VANILLA = "minecraft:";

    /** Colour for any name whose profession is not in the table. */
    public static final int OTHER = 0xFFFFFF;

    /**
     * Keys are bare profession paths; professionColor strips the vanilla namespace before looking
     * them up.
     */
    private static final Map<String, Integer> PROFESSIONS = Map.ofEntries(
        Map.entry("armorer", 0x9FB4C7),
        Map.entry("butcher", 0xE57373),
        Map.entry("cartographer", 0x64B5F6),
        Map.entry("cleric", 0xBA68C8),
        Map.entry("farmer", 0xAED581),
        Map.entry("fisherman", 0x4DD0E1),
        Map.entry("fletcher", 0xD7A86E),
        Map.entry("leatherworker", 0xC8956B),
        Map.entry("librarian", 0xFFD54F),
        Map.entry("mason", 0xBDBDBD),
        Map.entry("nitwit", 0x9CCC65),
        Map.entry("shepherd", 0xF5F5F5),
        Map.entry("toolsmith", 0x80CBC4),
        Map.entry("weaponsmith", 0xFF8A65),
        Map.entry("none", 0xBCAAA4));

    /**
     * The colour of a villager's name for its profession. An empty profession counts as "none";
     * anything that is not a known vanilla profession gets {@link #OTHER}.
     */
    public static int professionColor(final String profession) {
        // Only "minecraft:" identifiers are looked up; a modded profession whose path matches a
        // vanilla one still gets OTHER.
        final String key = profession.isEmpty()
                ? "none"
                : profession.startsWith(VANILLA) ? profession.substring(VANILLA.length()) : null;
        final Integer colour = key == null ? null : PROFESSIONS.get(key);
        return colour != null ? colour : OTHER;
    }

    /** An RGB colour with the given alpha, clamped to [0, 1], as its top byte. */
    public static int withAlpha(final int rgb, final double alpha) {
        // Alpha is clamped, then scaled to a byte: 0.5 gives 128, which is 0x80 in the top byte.
        final int a = (int) Math.round(Math.clamp(alpha, 0.0, 1.0) * 255);
        // Any bits above the 24 colour bits of rgb are masked off before the alpha goes in.
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
