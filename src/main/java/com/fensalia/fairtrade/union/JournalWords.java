package com.fensalia.fairtrade.union;

import java.util.Set;

import org.jspecify.annotations.Nullable;

/** Translation keys for journal lines: the phrase of a deed and the words for who it was done to. */
public final class JournalWords {
    private JournalWords() {}

    /** How a phrase names the one a deed was done to. */
    public enum Form {
        WITH("with"),
        WHOM("whom"),
        TO("to"),
        NONE("");

        private final String key;

        Form(String key) {
            this.key = key;
        }

        /** The key suffix; empty for {@link #NONE}. */
        public String key() {
            return key;
        }
    }

    /** The translation key of the phrase for {@code kind}. */
    public static String key(UnionJournal.Kind kind) {
        return "fairtrade.journal." + kind.key();
    }

    /** Which form the phrase for {@code kind} uses. */
    public static Form form(UnionJournal.Kind kind) {
        return switch (kind) {
            // Kinds not listed use NONE, for which whoKey returns null.
            case CELLS, BOATS -> Form.WITH;
            case OVERWORK, KILLING, HIT, HOMES -> Form.WHOM;
            default -> Form.NONE;
        };
    }

    /** The key naming {@code who} in {@code form}: children and the vanilla professions (an empty
     *  {@code who} counts as none) have one; anyone else gets null, as does {@link Form#NONE}. */
    public static @Nullable String whoKey(String who, Form form) {
        if (form == Form.NONE) return null;
        // Only the bare id "child" matches; "minecraft:child" does not.
        if (who.equals("child")) return "fairtrade.journal.who.child." + form.key();
        // An empty id maps to "none"; ids outside the minecraft namespace get null, and callers
        // fall back to otherKey. E.g. "minecraft:farmer" with WHOM gives
        // "fairtrade.journal.who.farmer.whom".
        String path = who.isEmpty() ? "none" : who.startsWith(VANILLA) ? who.substring(VANILLA.length()) : null;
        return path != null && PROFESSIONS.contains(path) ? "fairtrade.journal.who." + path + "." + form.key() : null;
    }

    /** The key for anyone {@link #whoKey} has no key for. */
    public static String otherKey(Form form) {
        return "fairtrade.journal.who.other." + form.key();
    }

    /** The translation key of a profession id; an id without a namespace counts as minecraft's. */
    public static String professionKey(String who) {
        int colon = who.indexOf(':');
        // "farmer" gives "entity.minecraft.villager.farmer"; "ns:smith" gives
        // "entity.ns.villager.smith".
        return colon < 0
                ? "entity.minecraft.villager." + who
                : "entity." + who.substring(0, colon) + ".villager." + who.substring(colon + 1);
    }

    /** " ×count" for counts above one, otherwise empty. */
    public static String times(int count) {
        return count > 1 ? " \u00d7" + count : "";
    }

    /** {@code delta} with a plus sign when positive. */
    public static String signed(int delta) {
        // Zero gets no sign: 0 gives "0", -2 gives "-2".
        return delta > 0 ? "+" + delta : Integer.toString(delta);
    }

    /**
     * Stripped before the PROFESSIONS lookup.
     */
    private static final String VANILLA = "minecraft:";

    /** The vanilla professions that have their own "who" keys. */
    private static final Set<String> PROFESSIONS = Set.of(
            "armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman",
            "fletcher", "leatherworker", "librarian", "mason", "nitwit", "shepherd",
            "toolsmith", "weaponsmith", "none");
}
