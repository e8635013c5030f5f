package com.fensalia.fairtrade.content;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Which trade the board presents; the values of {@link ShowcaseBlock#TRADE}.
 * Serialized names are the lower-case constant names.
 */
public enum ShowcaseTrade implements StringRepresentable {
    /**
     * A NONE board takes the trade of the nearest occupied workstation it finds.
     */
    NONE,
    ARMORER,
    BUTCHER,
    CARTOGRAPHER,
    CLERIC,
    FARMER,
    FISHERMAN,
    FLETCHER,
    LEATHERWORKER,
    LIBRARIAN,
    MASON,
    SHEPHERD,
    TOOLSMITH,
    WEAPONSMITH;

    /**
     * Locale.ROOT keeps names like "librarian" from changing under a locale with different case
     * rules.
     */
    private final String name = name().toLowerCase(Locale.ROOT);

    @Override
    public String getSerializedName() {
        return name;
    }

    /** Profession key path to its trade; unknown ones give {@link #NONE}. */
    public static ShowcaseTrade of(String profession) {
        // The match is exact and case-sensitive, so only lower-case paths match; paths such as
        // "none" or "nitwit" give NONE.
        for (ShowcaseTrade shop : values()) {
            if (shop.name.equals(profession)) {
                return shop;
            }
        }
        return NONE;
    }

    /** Surface index used for this trade. */
    public int surface() {
        return switch (this) {
            case FARMER -> 10;
            case ARMORER, TOOLSMITH, WEAPONSMITH -> 11;
            case FISHERMAN -> 12;
            case BUTCHER -> 13;
            case CLERIC, LIBRARIAN -> 8;
            // NONE and every trade not listed share this index.
            default -> 14;
        };
    }
}
